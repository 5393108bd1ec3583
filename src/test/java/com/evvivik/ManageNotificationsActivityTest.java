/*
 * Checks, under Robolectric, the notifications screen opened from the main screen. Each listed
 * category shows an on or off background, and a single tap flips that category's stored flag at
 * once, with no save step.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageNotificationsActivityTest {

	/**
	 * Returns the drawable resource the row's button background was created from, so on and off
	 * compare as R.drawable ids.
	 */
	private static int mark(View row) {
		return shadowOf(row.findViewById(R.id.btnNotification).getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachSwitchWritesTheCategorysNotificationAtOnce() throws Exception {
		App.add("World", "", "0");
		MainActivity main = App.main().get();
		App.click(main, R.id.relativeNotification);
		ManageNotificationsActivity notifications = App.follow(main, ManageNotificationsActivity.class).get();
		App.idle(200);
		ListView list = (ListView) notifications.findViewById(R.id.lst);
		View top = list.getChildAt(0), world = list.getChildAt(1);
		assertEquals(2, list.getCount());
		assertEquals("Top Stories", ((TextView) top.findViewById(R.id.title)).getText().toString());
		assertEquals(R.drawable.on, mark(top));
		assertEquals(R.drawable.off, mark(world));
		top.performClick();
		world.performClick();
		// The column holds three values, but only two rows are listed. After the clicks Top
		// Stories has gone from 1 to 0 and World from 0 to 1, while the unlisted first value keeps
		// 1.
		assertEquals(Arrays.asList("1", "0", "1"), App.column("notification"));
		assertEquals(R.drawable.off, mark(top));
		assertEquals(R.drawable.on, mark(world));
	}
}
