/*
 * Drives BackGroundService's timer task against the replacement server and checks which categories
 * post a notification and which titles end up stored. round runs one task on its own thread, then
 * waits through App.settle for the queued background work and main looper. It returns the first
 * posted notification, with the manager cleared beforehand. The test ends by checking that
 * destroying the service cancels its Timer and closes its database.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evvivik.util.Util;

import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackGroundServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** The notification that the round posts, or null. */
	private Notification round(Runnable tick) throws Exception {
		// Clearing first makes a null result mean that this round posted nothing.
		manager.cancelAll();
		// The task runs off the main thread, as the Timer would run it; join makes sure its parse
		// is queued before settle waits on it.
		Thread timer = new Thread(tick);
		timer.start();
		timer.join();
		App.settle();
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}

	private static void assertNotified(String title, String text, Notification notification) {
		assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void eachTickFetchesTheNextCategoryAndNotifiesOfItsNewHeadline() throws Exception {
		App.serve();
		Util.WriteSharePrefrence(app, "current_country_id", "in");
		// The stored title differs from the server's newest headline, so Top Stories has something
		// new.
		App.db().execSQL("update category set title = 'seen before' where name = 'Top Stories'");
		App.add("World", "", "1");
		App.add("Science", "seen before", "1");
		App.add("Business", "seen before", "0");
		// current_pos starts at 4, the last row; the first tick is expected to report on Top
		// Stories, row 1.
		Util.WriteSharePrefrence(app, "current_pos", "4");
		BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
		try {
			// The Timer runs its tasks in turn, so this one runs once the first tick has queued its parse.
			CountDownLatch ticked = new CountDownLatch(1);
			service.myTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					ticked.countDown();
				}
			}, 10500);
			ticked.await(20, TimeUnit.SECONDS);
			service.myTimer.cancel();
			// An empty task only collects what the timer's own first tick has already posted.
			assertNotified("Top Stories", "Monsoon arrives early over the southern coast", round(() -> { }));
			// Later rounds go on in table order: World posts nothing, Science posts its new
			// headline, Business has notifications off, and the round after posts nothing either.
			assertNull(round(service.myTask));
			assertNotified("Science", "Probe sends first pictures from the far side", round(service.myTask));
			assertNull(round(service.myTask));
			assertNull(round(service.myTask));
			// Top Stories and Science now store their newest headlines; World keeps its empty
			// title and Business its old one.
			assertEquals(Arrays.asList("", "Monsoon arrives early over the southern coast", "", "Probe sends first pictures from the far side", "seen before"),
					App.column("title"));
		} finally {
			service.myTimer.cancel();
		}
		// Stopping the service ends its Timer and closes its database.
		BackGroundService stopped = Robolectric.buildService(BackGroundService.class).create().destroy().get();
		// db is static, so this checks the one left by the service created and destroyed just
		// above.
		assertFalse(BackGroundService.db.isOpen());
		IllegalStateException cancelled = assertThrows(IllegalStateException.class, () -> stopped.myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
		// This is java.util.Timer's message for a cancelled timer, which shows that destroy
		// cancelled it.
		assertEquals("Timer already cancelled.", cancelled.getMessage());
	}
}
