/*
 * Tests MainActivity's drawer, settings menu, category add and remove, touch handling, back
 * navigation and the country change round trip. Each test starts from App.main, with the server
 * serving and India as the country. Helpers read the fragment in frame_container as the shown
 * feed, and build drawer rows straight from the adapter so they can be checked and clicked without
 * opening the drawer.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivik.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static FragmentHome feed(MainActivity main) {
		// The shown feed is replaced on reloads, so callers fetch it again after each change.
		return (FragmentHome) main.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	private static View row(MainActivity main, int position) {
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		// A new row view is built from the adapter each time, so it reflects the current selection
		// rather than a recycled child.
		return drawer.getAdapter().getView(position, null, drawer);
	}

	private static int visibility(MainActivity main, int id) {
		return main.findViewById(id).getVisibility();
	}

	private static void add(MainActivity main, String name) {
		((EditText) main.findViewById(R.id.editSearch)).setText(name);
		App.click(main, R.id.relativeOk);
	}

	@Test
	public void choosingADrawerRowShowsThatCategorysFeed() throws Exception {
		// World is stored before the screen opens, giving three drawer rows: the header, Top
		// Stories and World.
		App.add("World", "", "1");
		ActivityController<MainActivity> controller = App.main();
		MainActivity main = controller.get();
		assertTrue(((TextView) main.findViewById(R.id.txtDate)).getText().toString().matches("\\S+\n\\d+"));
		assertEquals(3, ((ListView) main.findViewById(R.id.list_slidermenu)).getCount());
		// Row 0 is the header, which has no title view.
		assertNull(row(main, 0).findViewById(R.id.title));
		assertEquals("Top Stories", feed(main).title.getText().toString());
		// The selected category's row is black and the others are white.
		assertEquals(Color.BLACK, ((TextView) row(main, 1)).getCurrentTextColor());
		assertEquals(Color.WHITE, ((TextView) row(main, 2)).getCurrentTextColor());
		// Rows chosen before the last one's feed has arrived.
		row(main, 2).performClick();
		row(main, 1).performClick();
		row(main, 2).performClick();
		App.settle();
		// Only the last choice, World, ends up shown.
		assertEquals("World", feed(main).title.getText().toString());
		// The World feed's headline confirms that its feed, not Top Stories', was loaded.
		assertEquals("Leaders meet for a climate change summit", ((com.evvivik.rss.RSSItem) feed(main).lst.getAdapter().getItem(0)).getTitle());

		// Turning the device rebuilds the screen and the feed the system keeps, which then loads as it did.
		main = controller.recreate().get();
		App.settle();
		// No toast means the reload after recreation raised no error.
		assertNull(ShadowToast.getLatestToast());
		// After recreation the screen shows Top Stories rather than the World choice.
		assertEquals("Top Stories", feed(main).title.getText().toString());
	}

	@Test
	public void addChecksTheNameAndSelectsIt_refreshReloads_removeDeletesTheSelectedOne() throws Exception {
		MainActivity main = App.main().get();
		App.click(main, R.id.relativeSettings);
		assertEquals(View.VISIBLE, visibility(main, R.id.relativeSettingsMenu));
		assertEquals(View.GONE, visibility(main, R.id.relativeRemove));
		App.click(main, R.id.relativeAdd);
		// A name that is only a space is rejected.
		add(main, " ");
		assertEquals("please enter a topic", ShadowToast.getTextOfLatestToast());
		// Matching ignores case and trailing spaces, so this equals Top Stories.
		add(main, "top STORIES ");
		assertEquals("Publisher already exist.", ShadowToast.getTextOfLatestToast());
		// The name is trimmed before it is stored, and the new category becomes the shown feed.
		add(main, " Climate Change ");
		assertEquals(View.GONE, visibility(main, R.id.relativeAddCategory));
		assertEquals(Arrays.asList("", "Top Stories", "Climate Change"), App.column("name"));
		App.settle();
		assertEquals("Climate Change", feed(main).title.getText().toString());
		assertEquals(1, feed(main).lst.getCount());

		FragmentHome shown = feed(main);
		App.click(main, R.id.relativeRefresh);
		App.settle();
		// Refresh puts in a new fragment for the same category.
		assertNotSame(shown, feed(main));
		assertEquals("Climate Change", feed(main).title.getText().toString());

		App.click(main, R.id.relativeSettings);
		// Remove was hidden while Top Stories was shown, but is offered for Climate Change.
		assertEquals(View.VISIBLE, visibility(main, R.id.relativeRemove));
		App.click(main, R.id.relativeRemove);
		App.settle();
		assertEquals(Arrays.asList("", "Top Stories"), App.column("name"));
		// After removal the shown feed falls back to Top Stories.
		assertEquals("Top Stories", feed(main).title.getText().toString());
	}

	@Test
	public void aTouchHidesTheSettingsMenuAndReachesTheViewsOnce() throws Exception {
		MainActivity main = App.main().get();
		App.click(main, R.id.relativeSettings);
		View date = main.findViewById(R.id.txtDate);
		List<Integer> seen = new ArrayList<Integer>();
		// The listener records each action and, since List.add returns true, consumes it.
		date.setOnTouchListener((view, event) -> seen.add(event.getActionMasked()));
		int[] at = new int[2];
		date.getLocationInWindow(at);
		List<Integer> touch = Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		for (int action : touch) {
			// Touches the centre of the date label in window coordinates, with down and event
			// times of 0 and no meta state.
			main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + date.getWidth() / 2, at[1] + date.getHeight() / 2, 0));
		}
		assertEquals(View.GONE, visibility(main, R.id.relativeSettingsMenu));
		// Each action arrives exactly once, so hiding the menu neither swallows nor repeats the
		// touch.
		assertEquals(touch, seen);
	}

	/** Lets the drawer's slide end: each frame that a device draws calls computeScroll; Robolectric draws none. */
	private static void slide(DrawerLayout drawer) {
		// 40 frames of 16 ms give about 640 ms of animation time.
		for (int i = 0; i < 40; i++) {
			App.idle(16);
			drawer.computeScroll();
		}
	}

	@Test
	public void backClosesTheDrawerThenThePanelThenTheMenuThenLeaves() throws Exception {
		MainActivity main = App.main().get();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		App.click(main, R.id.relativeMenu);
		slide(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// Back closes the open drawer first, without leaving the screen.
		main.onBackPressed();
		slide(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
		App.click(main, R.id.relativeSettings);
		App.click(main, R.id.relativeAdd);
		// With the add panel open, back hides the panel.
		main.onBackPressed();
		assertEquals(View.GONE, visibility(main, R.id.relativeAddCategory));
		App.click(main, R.id.relativeSettings);
		main.onBackPressed();
		assertEquals(View.GONE, visibility(main, R.id.relativeSettingsMenu));
		assertFalse(main.isFinishing());
		// With nothing left open, back finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void changeCountryOpensTheSetupAndTheMainScreenReloadsOnReturn() throws Exception {
		App.add("World", "", "1");
		ActivityController<MainActivity> controller = App.main();
		MainActivity main = controller.get();
		row(main, 2).performClick();
		App.click(main, R.id.relativeCountry);
		// Changing the country sets the delete flag to "1".
		assertEquals("1", Util.ReadSharePrefrence(main, "delete"));
		// The main screen is stopped, as it would be while the setup screen covers it.
		controller.pause().stop();
		LeadingActivity leading = App.follow(main, LeadingActivity.class).get();
		App.settle();
		App.click(leading, R.id.relativeDone);
		assertTrue(leading.isFinishing());
		// The setup screen returns by finishing rather than by starting another main screen.
		assertNull(org.robolectric.Shadows.shadowOf(leading).getNextStartedActivity());
		controller.restart().resume();
		// Gives delayed and background work from resume time to run before the checks.
		App.idle(200);
		App.settle();
		assertEquals("0", Util.ReadSharePrefrence(main, "delete"));
		// On return the flag is cleared and the drawer is rebuilt with six rows from the
		// categories now stored.
		assertEquals(6, ((ListView) main.findViewById(R.id.list_slidermenu)).getCount());
		// The shown feed is back to Top Stories, although World was chosen before.
		assertEquals("Top Stories", feed(main).title.getText().toString());
	}
}
