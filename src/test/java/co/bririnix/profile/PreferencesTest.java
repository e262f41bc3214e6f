/*
 * Drives the preferences tab of editing a profile. It covers matching preferences saved with the
 * bottom button, the refusals for a missing distance or a missing NRIC, the city picker and the
 * device location, and the language switch that restarts the activity. Changes are made with
 * Screen's pick and tap helpers. Results are read from the backend's record of what the app sent
 * (Screen.received, oldest first), its stored profiles, the UserSession and the texts on screen.
 * The location tests first set up Robolectric's shadow LocationManager, toggling the network
 * provider and simulating a fix, and only then tap the location button.
 */
package co.bririnix.profile;

import static co.bririnix.profile.Screen.backgroundOf;
import static co.bririnix.profile.Screen.editProfile;
import static co.bririnix.profile.Screen.pick;
import static co.bririnix.profile.Screen.profile;
import static co.bririnix.profile.Screen.received;
import static co.bririnix.profile.Screen.tapOnTop;
import static co.bririnix.profile.Screen.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.MainActivity;
import co.bririnix.fragment.myprofile.MyProfileEditInfoFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;
import java.util.Set;

/** The preferences page of editing my profile: matching preferences, location and language. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Only the changed fields go to the server, with profileId and receivedOn added, and saving
     * returns to the home tab.
     */
    @Test
    public void changedPreferencesAreSavedAndHomeOpens() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        host.click(R.id.rbPreferences);
        pick(host, R.id.preferencesSpnAgeFrom, "30");
        pick(host, R.id.preferencesSpnDistance, "20 km");
        host.click(R.id.baseTextBtn);

        // Index 0 is the oldest recorded profile update, the one made by the save button.
        JsonObject sent = received("profileUpdates").get(0).getAsJsonObject();
        // The key set is compared exactly, so a field sent without being changed would fail this
        // check.
        assertEquals(Set.of("lookingForAgeLower", "lookingForMaximumDistanceInKm", "profileId", "receivedOn"), sent.keySet());
        assertEquals("30", sent.get("lookingForAgeLower").getAsString());
        // The spinner label "20 km" is stored as the bare number "20".
        assertEquals("20", profile("p1").get("lookingForMaximumDistanceInKm").getAsString());
        assertEquals("30", UserSession.getSession().getUserProfile().getLookingForAgeLower());
        // "Today" on screen shows that the home tab is open again.
        assertTrue(host.texts().contains("Today"));
    }

    /**
     * From the home card: a premium member also sets height, education and religion; a profile without a distance
     * must choose one first, as the server requires it.
     */
    @Test
    public void premiumPreferencesAndTheRequiredDistance() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-ben", "1002");
        // Several views share the jumpBtn id, so only the one shown with the label "Edit
        // preferences" is clicked and hidden cards are skipped.
        for (View card : Screen.all(host.top().getWindow().getDecorView(), R.id.jumpBtn)) {
            if (card.isShown() && "Edit preferences".equals(((TextView) card).getText().toString())) {
                card.performClick();
            }
        }
        host.settle();
        // A premium member sees the premium height layout, and the non-premium one is hidden.
        assertTrue(host.top().findViewById(R.id.layout_premium_height).isShown());
        assertFalse(host.top().findViewById(R.id.layout_non_premium_height).isShown());

        host.click(R.id.baseTextBtn);
        assertEquals("Please choose a maximum distance.", toast());
        // backgroundOf reads the resource the background was created from, so this checks that the
        // distance spinner was switched to the red background.
        assertEquals(R.drawable.spinner_bg_red, backgroundOf(R.id.preferencesSpnDistance));
        // p2 still has no stored distance, so nothing was kept from the refused save.
        assertFalse(profile("p2").has("lookingForMaximumDistanceInKm"));

        pick(host, R.id.preferencesSpnDistance, "10 km");
        pick(host, R.id.preferencesSpnHeightTo, "185 cm");
        pick(host, R.id.preferencesSpnReligion, "Christian");
        host.click(R.id.baseTextBtn);

        // Index 1 is read, and its keys show that only the three premium fields just picked were
        // sent, besides profileId and receivedOn.
        JsonObject sent = received("profileUpdates").get(1).getAsJsonObject();
        assertEquals(Set.of("lookingForMaximumDistanceInKm", "lookingForHeightUpperInCm", "lookingForReligion", "profileId",
                "receivedOn"), sent.keySet());
        JsonObject ben = profile("p2");
        assertEquals("10", ben.get("lookingForMaximumDistanceInKm").getAsString());
        assertEquals("185", ben.get("lookingForHeightUpperInCm").getAsString());
        assertEquals("Christian", ben.get("lookingForReligion").getAsString());
        assertTrue(host.texts().contains("Today"));
    }

    /** A profile that lacks its NRIC is not saved: the message says so and the details page opens with its button. */
    @Test
    public void aMissingNricSendsTheUserToTheDetails() throws Exception {
        // Profile p80 has no NRIC, so saving its preferences is refused.
        Host host = editProfile("fb-token-farah", "1080");
        host.click(R.id.rbPreferences);
        pick(host, R.id.preferencesSpnAgeFrom, "30");
        host.click(R.id.baseTextBtn);

        assertEquals("Your NRIC is required. Please update it in your profile.", toast());
        // After the refusal the content frame holds the details fragment, where the NRIC is
        // entered.
        assertTrue(((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof MyProfileEditInfoFragment);
        // The stored lower age stays at "26", so the picked value 30 was not kept.
        assertEquals("26", profile("p80").get("lookingForAgeLower").getAsString());

        // The same bottom button on the details page now sends a details update, with occupation
        // among its fields, and that update is refused for the empty required fields.
        host.click(R.id.baseTextBtn);
        assertTrue(received("profileUpdates").get(1).getAsJsonObject().has("occupation"));
        assertEquals("Please fill in all required fields.", toast());
    }

    @Test
    public void locationFromACityOrTheDevice() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        host.click(R.id.rbPreferences);
        LocationManager locations = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
        // With the network provider off, retrieving a location finds none and shows the "Location
        // not found" dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        host.click(R.id.settingBtnRetrieveLocation);
        assertTrue(host.texts().contains("Location not found"));
        // The dialog's left button opens the city picker.
        tapOnTop(host, R.id.left_text);
        chooseCity(host, "MY", "Kuala Lumpur", "Kuala Lumpur");
        assertEquals("Kuala Lumpur", profile("p1").get("locationCityGeoname").getAsString());
        assertEquals("Kuala Lumpur", cityLabel(host));
        // Choosing a city also closes the "Location not found" dialog.
        assertFalse(host.texts().contains("Location not found"));

        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Once the provider is on, a simulated fix outside the chosen city's country leads to the
        // prompt to move the location there.
        shadowOf(locations).simulateLocation(fix(1.29, 103.85));
        host.click(R.id.settingBtnRetrieveLocation);
        assertTrue(host.texts().contains("You seem to be in another country. Move your location there?"));
        tapOnTop(host, R.id.right_text);
        assertEquals("Singapore", profile("p1").get("locationCityGeoname").getAsString());
        // The latitude is stored exactly as the fix gave it, hence the zero tolerance.
        assertEquals(1.29, profile("p1").get("latitude").getAsDouble(), 0);
        assertEquals(1.29, UserSession.getSession().getUserProfile().getLatitude(), 0);
        assertEquals("Singapore", cityLabel(host));
    }

    /**
     * A profile without a location is asked for one at start (the GPS dialog); the city picker wants all three
     * levels; a device without a fix says so.
     */
    @Test
    public void aProfileWithoutLocationPicksACity() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-gita", "1081");
        // A profile without a location gets the dialog right after sign-in.
        assertTrue(host.texts().contains("Location not found"));
        tapOnTop(host, R.id.right_text);
        // The first right_text tap opens the picker from the dialog; this second one confirms with
        // nothing chosen.
        tapOnTop(host, R.id.right_text);
        assertEquals("Please select a city.", toast());
        pick(host, R.id.country, "SG");
        // A country alone is refused as well, since state and city are still missing.
        tapOnTop(host, R.id.right_text);
        assertEquals("Please select a city.", toast());
        pick(host, R.id.state, "Singapore");
        pick(host, R.id.city, "Singapore");
        tapOnTop(host, R.id.right_text);
        assertEquals("Singapore", profile("p81").get("locationCityGeoname").getAsString());
        // The latitude 1.3521 comes from the chosen city, as no device fix was simulated.
        assertEquals(1.3521, UserSession.getSession().getUserProfile().getLatitude(), 0);
        assertFalse(host.texts().contains("Location not found"));

        host.click(R.id.header_profile);
        host.click(R.id.edit_profile);
        host.click(R.id.rbPreferences);
        shadowOf((LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The provider is on but no fix was simulated, so the button ends in a toast instead of
        // the move prompt.
        host.click(R.id.settingBtnRetrieveLocation);
        assertEquals("Could not get your location.", toast());
    }

    @Test
    public void aLanguageRestartsTheAppInIt() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        // The activity is kept to show that the language change replaces it.
        Activity before = host.top();
        host.click(R.id.rbPreferences);
        // Picking a language saves at once, with no button tap.
        pick(host, R.id.preferencesSpnLanguage, "Thai");

        assertEquals("th-th", profile("p1").get("language").getAsString());
        assertEquals("th-th", UserSession.getSession().getLanguage());
        assertNotSame(before, host.top());
        // MainActivity as SplashScreenActivity starts it for a saved session.
        assertEquals(11, host.top().getIntent().getIntExtra("action", 0));
        // The new activity's configuration carries the Thai locale that matches the stored
        // "th-th".
        assertEquals(new Locale("th", "TH"), host.top().getResources().getConfiguration().locale);
        // The tabs and My profile read Thai, and English again once it is picked.
        assertTrue(host.texts().toString(), host.texts().contains("หน้าแรก"));
        host.click(R.id.header_profile);
        assertTrue(host.texts().toString(), host.texts().contains("แก้ไขโปรไฟล์"));
        host.click(R.id.edit_profile);
        host.click(R.id.rbPreferences);
        pick(host, R.id.preferencesSpnLanguage, "English");
        // Picking English stores "en", not a region form like "th-th".
        assertEquals("en", UserSession.getSession().getLanguage());
        assertTrue(host.texts().toString(), host.texts().contains("Home"));
    }

    /**
     * Picks country, then state, then city, each settled before the next pick, and confirms with
     * the picker's right button.
     */
    private static void chooseCity(Host host, String country, String state, String city) {
        pick(host, R.id.country, country);
        pick(host, R.id.state, state);
        pick(host, R.id.city, city);
        tapOnTop(host, R.id.right_text);
    }

    /**
     * The fix comes from the network provider that the tests enable, with its time set to now.
     */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /**
     * Reads the city label from the activity's own view, not from a dialog.
     */
    private static String cityLabel(Host host) {
        return ((TextView) host.top().findViewById(R.id.cityname)).getText().toString();
    }
}
