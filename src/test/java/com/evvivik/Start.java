/*
 * Dumps the visible text of the screen after the splash for reading, not checking. It has no
 * assertions, so it fails only if startup or building that screen throws. Each adapter row is
 * indented one "- " deeper than its list.
 */
package com.evvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host does: Robolectric launches SplashActivity against the replacement
 * server, lets its 2 s pass, follows the screen it opens and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		App.serve();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		App.idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is built from the very intent the splash started, so it receives the
		// same extras as a real launch, such as the interstitial flag.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		App.settle();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView matches none of the branches below, since it is not a ViewGroup, so it
		// prints nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
		} else if (view instanceof AdapterView) {
			// Rows are printed from views the adapter makes anew, not from on-screen children, so
			// rows outside the visible area are listed too. A null adapter prints no rows.
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				print(adapter.getView(i, null, (ViewGroup) view), indent + "- ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
