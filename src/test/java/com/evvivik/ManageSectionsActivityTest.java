/*
 * Drives the sections screen from deleting, through adding with its checks, to returning to the
 * main screen. The main activity is paused and stopped before this screen starts, and restarted
 * and resumed after Back, so the drawer has to reload through the normal lifecycle.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivik.util.Util;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageSectionsActivityTest {

	@Test
	public void sectionsAreAddedAndDeletedAndTheMainScreenReloadsOnReturn() throws Exception {
		App.add("World", "", "1");
		ActivityController<MainActivity> controller = App.main();
		MainActivity main = controller.get();
		App.click(main, R.id.relativeManage);
		controller.pause().stop();
		ManageSectionsActivity sections = App.follow(main, ManageSectionsActivity.class).get();
		App.idle(200);
		GridView grid = (GridView) sections.findViewById(R.id.gridview);
		assertEquals(2, grid.getCount());
		View title = grid.getChildAt(1).findViewById(R.id.name);
		// The name label must have a width and end left of the delete button, so the two do not
		// overlap.
		assertTrue(title.getWidth() > 0 && title.getRight() <= grid.getChildAt(1).findViewById(R.id.relativeDelete).getLeft());
		// Deleting the first cell, Top Stories, is refused: the delete preference stays empty and
		// the name is still stored below.
		grid.getChildAt(0).findViewById(R.id.relativeDelete).performClick();
		assertEquals("", Util.ReadSharePrefrence(sections, "delete"));
		// The second cell, World, is removed from storage, and the delete preference becomes 1.
		grid.getChildAt(1).findViewById(R.id.relativeDelete).performClick();
		assertEquals(Arrays.asList("", "Top Stories"), App.column("name"));
		assertEquals("1", Util.ReadSharePrefrence(sections, "delete"));

		App.click(sections, R.id.relativeAdd);
		EditText name = (EditText) sections.findViewById(R.id.editSearch);
		App.click(sections, R.id.relativeOk);
		assertEquals("please enter a topic", ShadowToast.getTextOfLatestToast());
		name.setText("top stories");
		App.click(sections, R.id.relativeOk);
		// The duplicate check ignores case: "top stories" clashes with the stored "Top Stories".
		assertEquals("Publisher already exist.", ShadowToast.getTextOfLatestToast());
		name.setText("Markets");
		App.click(sections, R.id.relativeOk);
		assertEquals(Arrays.asList("", "Top Stories", "Markets"), App.column("name"));
		// The grid fell to Top Stories alone after the delete; Markets brings it back to 2.
		assertEquals(2, grid.getCount());

		App.click(sections, R.id.relativeBack);
		controller.restart().resume();
		App.idle(200);
		App.settle();
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		assertEquals(3, drawer.getCount());
		// The label is read through the adapter's getView for position 2.
		assertEquals("Markets", ((TextView) drawer.getAdapter().getView(2, null, drawer)).getText().toString());
	}
}
