/*
 * Tests the setup screen LeadingActivity against the replacement server, with a shadow Geocoder
 * that resolves only Nairobi. Each test serves first, then builds the activity through start,
 * which also waits for its background work. Each test then checks what the screen stores, shows or
 * opens: chosen categories, the located country, the settings offer, the back behaviour and the
 * offline error.
 */
package com.evvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvivik.util.Constant;
import com.evvivik.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LeadingActivityTest.NairobiGeocoder.class)
public class LeadingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void serve() throws Exception {
		App.serve();
	}

	private LeadingActivity start() throws Exception {
		LeadingActivity leading = Robolectric.buildActivity(LeadingActivity.class).setup().get();
		App.settle();
		return leading;
	}

	@Test
	public void doneStoresTheTickedCategoriesNotYetStoredAndOpensTheMainScreen() throws Exception {
		Util.WriteSharePrefrence(app, "current_country_id", "us");
		// politics is already in the table before the screen opens.
		App.add("politics", "", "1");
		LeadingActivity leading = start();
		// The date label is a word, a line break and a number.
		assertTrue(((TextView) leading.findViewById(R.id.txtDate)).getText().toString().matches("\\S+\n\\d+"));
		Spinner countries = (Spinner) leading.findViewById(R.id.spinner_country);
		// The server offers three countries, and the stored us is selected at position 1.
		assertEquals(3, countries.getCount());
		assertEquals(1, countries.getSelectedItemPosition());
		ListView list = (ListView) leading.findViewById(R.id.lst);
		assertEquals(3, list.getCount());
		// Row 2 is clicked twice, so it ends as it began; only row 1's ticked state changes.
		list.getChildAt(1).performClick();
		list.getChildAt(2).performClick();
		list.getChildAt(2).performClick();
		App.click(leading, R.id.relativeDone);
		// politics is not added a second time, and Climate Change is appended after the rows
		// already present.
		assertEquals(Arrays.asList("", "Top Stories", "politics", "Climate Change"), App.column("name"));
		App.follow(leading, MainActivity.class);
		// The screen closes once it has opened the main screen.
		assertTrue(leading.isFinishing());
	}

	@Test
	public void theLocatedCountryIsChosenAndOneWithoutAListGetsTheBuiltInCategories() throws Exception {
		Util.WriteSharePrefrence(app, "current_country_id", "us");
		Location nairobi = new Location(LocationManager.GPS_PROVIDER);
		// These are the exact coordinates that NairobiGeocoder recognises.
		nairobi.setLatitude(-1.29);
		nairobi.setLongitude(36.82);
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, nairobi);
		LeadingActivity leading = start();
		// The located country replaces the stored us, and its code KE is stored in lower case.
		assertEquals("ke", Util.ReadSharePrefrence(app, "current_country_id"));
		assertEquals(2, ((Spinner) leading.findViewById(R.id.spinner_country)).getSelectedItemPosition());
		// ke has no list on the server, so the screen falls back to seven built-in categories, of
		// which the sixth, Science, comes ticked.
		assertEquals(7, leading.categoryList.size());
		assertEquals("Science", leading.categoryList.get(5).get("name"));
		assertEquals("1", leading.categoryList.get(5).get("selected"));
	}

	@Test
	public void withLocationOffTheSettingsAreOffered() throws Exception {
		// Only GPS is disabled here; the test expects the location settings to be offered.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers button clicks through a Handler message, so the main looper must run
		// before the settings activity is started.
		App.idle(0);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void backReturnsAndClearsTheChangeCountryFlag() throws Exception {
		// delete "1" is the flag that the main screen sets when the country is changed.
		Util.WriteSharePrefrence(app, "delete", "1");
		LeadingActivity leading = start();
		App.click(leading, R.id.relativeBack);
		assertTrue(leading.isFinishing());
		assertEquals("0", Util.ReadSharePrefrence(app, "delete"));
	}

	@Test
	public void offlineShowsTheNetworkError() throws Exception {
		// With no active network, the screen is expected to toast the network error as it opens.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(Constant.network_error, ShadowToast.getTextOfLatestToast());
	}

	/** The device's geocoder: Nairobi is in Kenya, and it knows no other place. */
	@Implements(Geocoder.class)
	public static class NairobiGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			// Exact double comparison works because the test sets these same literals.
			if (latitude == -1.29 && longitude == 36.82) {
				Address address = new Address(Locale.US);
				// Upper case, as a real geocoder returns ISO country codes.
				address.setCountryCode("KE");
				found.add(address);
			}
			return found;
		}
	}
}
