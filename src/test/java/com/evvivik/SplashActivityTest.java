/*
 * Checks the splash timing and routing. A first launch sets current_pos to 1 and starts nothing
 * before 2 s, then starts the background service and the setup screen, finishes itself and records
 * firsttime. A later launch keeps the saved current_pos and opens the main screen with the
 * interstitial extra set to 1.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evvivik.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstLaunchOpensTheSetupAndLaterOnesTheMainScreen() throws Exception {
		App.serve();
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("1", Util.ReadSharePrefrence(app, "current_pos"));
		// At 1.9 s nothing has started yet; the extra 100 ms below reaches the 2 s mark.
		App.idle(1900);
		assertNull(shadowOf(first).getNextStartedActivity());
		App.idle(100);
		assertEquals(BackGroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		App.follow(first, LeadingActivity.class);
		assertTrue(first.isFinishing());
		assertEquals("1", Util.ReadSharePrefrence(app, "firsttime"));

		// With firsttime now recorded, a saved position of 3 must survive the next splash
		// unchanged.
		Util.WriteSharePrefrence(app, "current_pos", "3");
		SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
		App.idle(2000);
		assertEquals("3", Util.ReadSharePrefrence(app, "current_pos"));
		Intent main = shadowOf(later).peekNextStartedActivity();
		assertEquals(1, main.getIntExtra(SplashActivity.KEY_SHOW_INTERSTITIAL_ADS, 0));
		App.follow(later, MainActivity.class);
	}
}
