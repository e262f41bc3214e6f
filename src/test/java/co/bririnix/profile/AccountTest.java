/*
 * Drives the account buttons on the preferences tab of editing a profile, and the mobile number
 * dialog that confirming a date opens. Each result is checked in up to three places: the fake
 * backend's stored profile (Screen.profile), the UserSession's profile, and the texts on screen.
 * Each test signs in with a test token and user id, then moves through the app with Screen's
 * helpers. Taps made straight on a view, or a tab selected directly, are followed by host.settle()
 * so the next lookup sees the new window.
 */
package co.bririnix.profile;

import static co.bririnix.profile.Screen.editProfile;
import static co.bririnix.profile.Screen.onTop;
import static co.bririnix.profile.Screen.pick;
import static co.bririnix.profile.Screen.profile;
import static co.bririnix.profile.Screen.tapOnTop;
import static co.bririnix.profile.Screen.toast;
import static co.bririnix.profile.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.LoginActivity;
import co.bririnix.activities.MainActivity;
import co.bririnix.models.DateProposal;
import co.bririnix.utils.preference.PreferenceUtil;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The account settings on the preferences page, and the mobile number asked for in the date flow. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The last reason ("Other") needs the user's own words. */
    @Test
    public void deactivateWithAReasonThenReactivate() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        host.click(R.id.rbPreferences);
        host.click(R.id.settingBtnDeactive);
        // pick selects with setSelection(i, false) and then settles, so the spinner's listener
        // runs once, at the next layout.
        pick(host, R.id.reasonSpinner, "Other");
        // right_text is looked up on the topmost window, so this is the dialog's confirm button;
        // with "Other" and an empty reason the deactivation is refused.
        tapOnTop(host, R.id.right_text);
        assertEquals("Please tell us why you are leaving.", toast());
        // The refused attempt leaves the stored profile p1 active.
        assertTrue(profile("p1").get("active").getAsBoolean());

        // type sets the reason's text directly without settling, since only the next confirm tap
        // reads it.
        type(R.id.reason_edit, "Moving abroad");
        tapOnTop(host, R.id.right_text);
        assertFalse(profile("p1").get("active").getAsBoolean());
        assertEquals("Moving abroad", profile("p1").get("deactivateReason").getAsString());
        assertFalse(UserSession.getSession().getUserProfile().isActive());
        ((TabLayout) host.top().findViewById(R.id.tap_navigator)).getTabAt(0).select();
        // Selecting a tab through TabLayout bypasses Host, so the change is settled here before
        // the texts are read.
        host.settle();
        assertTrue(host.texts().contains("Profile deactivated"));

        // Editing is reopened from the header to see that the same button now offers reactivation.
        host.click(R.id.header_profile);
        host.click(R.id.edit_profile);
        host.click(R.id.rbPreferences);
        assertTrue(host.texts().contains("Reactivate profile"));
        // Reactivation happens on this single tap, with no reason dialog in between.
        host.click(R.id.settingBtnDeactive);
        assertTrue(host.texts().contains("Welcome back! Your profile is active again."));
        assertTrue(profile("p1").get("active").getAsBoolean());
        assertTrue(UserSession.getSession().getUserProfile().isActive());
        assertTrue(host.texts().contains("Deactivate account"));
    }

    @Test
    public void feedbackAndBugReportsGoByMail() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        host.click(R.id.rbPreferences);
        host.click(R.id.settingBtnFeedback);
        host.click(R.id.settingBtnReportBug);

        // The last two recorded external intents are the feedback and bug report mails;
        // subList(size - 2, size) takes exactly those, and throws if fewer than two were recorded.
        List<Intent> mails = host.external.subList(host.external.size() - 2, host.external.size());
        for (Intent mail : mails) {
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:support@lunchapp.example", mail.getDataString());
            // The feedback mail is checked for the same subject as the bug report.
            assertEquals("Bug report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void logoutForgetsTheDeviceAndTheSession() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        // The device's register token is read before logout and shown to be listed under p1, so
        // its absence afterwards proves logout removed it.
        String device = PreferenceUtil.getInstance(Host.app()).getRegisterToken();
        assertTrue(Host.backend().data().getAsJsonObject("devices").getAsJsonArray("p1").toString().contains(device));
        host.click(R.id.rbPreferences);
        host.click(R.id.settingBtnLogout);

        assertTrue(host.top() instanceof LoginActivity);
        // Only the login activity is left, so back cannot return to a signed-in screen.
        assertEquals(1, host.stack.size());
        assertFalse(Host.backend().data().getAsJsonObject("devices").getAsJsonArray("p1").toString().contains(device));
        assertNull(UserSession.getSession().getUserProfile());
        assertEquals("", PreferenceUtil.getInstance(Host.app()).getAuthenticate());
    }

    /** Confirming a date asks for the mobile number; a changed one is saved. */
    @Test
    public void aChangedMobileNumberIsSavedWhenADateIsConfirmed() throws Exception {
        // No editProfile here, since the date flow starts from a tab of the main screen.
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        ((TabLayout) host.top().findViewById(R.id.tap_navigator)).getTabAt(3).select();
        host.settle();
        ListView pending = onTop(R.id.lv_content);
        // The proposal is found by its id "dp1" instead of a fixed row, and clicked with the child
        // view at the same index.
        for (int i = 0; i < pending.getCount(); i++) {
            if ("dp1".equals(((DateProposal) pending.getItemAtPosition(i)).id)) {
                pending.performItemClick(pending.getChildAt(i), i, i);
            }
        }
        host.settle();
        // The tap on com1 opens the mobile number dialog, prefilled with the stored number.
        host.click(R.id.com1);
        assertEquals("+6591234567", ((android.widget.TextView) onTop(R.id.mobile_edit)).getText().toString());

        type(R.id.mobile_edit, "+6588887777");
        tapOnTop(host, R.id.right_text);
        assertEquals("+6588887777", profile("p1").get("mobileNumber").getAsString());
        assertEquals("+6588887777", UserSession.getSession().getUserProfile().getMobileNumber());
        // Confirming the date returns to the main activity.
        assertTrue(host.top() instanceof MainActivity);
    }
}
