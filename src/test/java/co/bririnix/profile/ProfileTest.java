/*
 * Drives the header's profile button: the read-only profile with its photo pager, the photos tab
 * of editing with its swap, delete and add taps, and the details tab's save and the server's field
 * rejection. Results are checked against the backend's stored profiles and recorded updates, the
 * UserSession's profile and image list, and the texts on screen. Photo and delete views are
 * collected once with Screen.all, so later taps index the same views after each change.
 */
package co.bririnix.profile;

import static co.bririnix.profile.Screen.all;
import static co.bririnix.profile.Screen.backgroundOf;
import static co.bririnix.profile.Screen.editProfile;
import static co.bririnix.profile.Screen.pick;
import static co.bririnix.profile.Screen.profile;
import static co.bririnix.profile.Screen.received;
import static co.bririnix.profile.Screen.tapOnTop;
import static co.bririnix.profile.Screen.toast;
import static co.bririnix.profile.Screen.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.UploadUserImageActivity;
import co.bririnix.fragment.myprofile.EditProfileFragment;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileModel;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The header's profile button: my profile, and the photos and details pages of editing it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void myProfileShowsTheProfileItsPhotosAndOpensEditing() throws Exception {
        Host host = Host.start();
        host.signIn("fb-token-alice", "1001");
        host.click(R.id.header_profile);

        List<String> shown = host.texts();
        // Interests appear in upper case on the profile page.
        for (String text : new String[] {"Alice", "Architect", "29, Chinese, 165 cm", "Bachelor's degree, NUS",
                "Weekend hiker, weekday coffee snob.", "A walk through the Botanic Gardens", "HIKING", "COFFEE"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // Cooking is not yet among this profile's interests; the details test below adds it.
        assertFalse(shown.contains("COOKING"));

        ViewGroup photos = host.top().findViewById(R.id.pager);
        // The pager holds one child per photo, two for p1.
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(0).findViewById(R.id.image_view).performClick();
        host.settle();
        // Tapping the first photo opens a viewer whose counter reads "1/2", the first of two.
        assertTrue(host.texts().contains("1/2"));

        host.top().onBackPressed();
        host.settle();
        host.click(R.id.edit_profile);
        EditProfileFragment edit = (EditProfileFragment) ((co.bririnix.activities.MainActivity) host.top())
                .getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Editing opens on the details tab, with its bottom button labelled UPDATE.
        assertTrue(((android.widget.RadioButton) edit.getView().findViewById(R.id.rbDetails)).isChecked());
        assertEquals("UPDATE", ((android.widget.TextView) host.top().findViewById(R.id.baseTextBtn)).getText().toString());
    }

    @Test
    public void photosAreSwappedDeletedAndAdded() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        host.click(R.id.rbPhotos);
        List<View> photos = all(host.top().findViewById(R.id.photo_block), R.id.photoview_photo);
        List<View> deletes = all(host.top().findViewById(R.id.photo_block), R.id.photoview_delete);

        photos.get(1).performClick();
        // Tapping photo 1 and then photo 0 swaps them: the session order becomes pi2, pi1, and the
        // backend marks the new first photo as primary.
        photos.get(0).performClick();
        host.settle();
        assertEquals(List.of("pi2", "pi1"), ids(UserSession.getSession().getProfileImageModels()));
        JsonObject first = profile("p1").getAsJsonArray("profileImages").get(0).getAsJsonObject();
        assertEquals("pi2", first.get("id").getAsString());
        assertTrue(first.get("primaryImage").getAsBoolean());

        // After the swap, index 1 holds pi1; deleting it first asks for confirmation.
        deletes.get(1).performClick();
        host.settle();
        assertTrue(host.texts().contains("Do you want to delete this photo?"));
        tapOnTop(host, R.id.right_text);
        assertEquals(List.of("pi2"), ids(UserSession.getSession().getProfileImageModels()));
        assertEquals(1, profile("p1").getAsJsonArray("profileImages").size());

        // The one photo left stays.
        deletes.get(0).performClick();
        host.settle();
        assertEquals("You need at least one photo.", toast());
        // The refused delete leaves the backend with one photo.
        assertEquals(1, profile("p1").getAsJsonArray("profileImages").size());

        // The slot at index 1, emptied by the delete, opens the upload activity.
        photos.get(1).performClick();
        host.settle();
        assertTrue(host.top() instanceof UploadUserImageActivity);
    }

    /** Outside sign-up the primary photo only changes to another approved photo. */
    @Test
    public void thePrimaryPhotoNeedsAnotherApprovedOne() throws Exception {
        // Profile p80's primary photo has no other approved photo to replace it.
        Host host = editProfile("fb-token-farah", "1080");
        host.click(R.id.rbPhotos);
        List<View> photos = all(host.top().findViewById(R.id.photo_block), R.id.photoview_photo);
        // The request count is taken here so the end can show that no request was sent.
        int requests = Host.backend().requests().size();

        all(host.top().findViewById(R.id.photo_block), R.id.photoview_delete).get(0).performClick();
        host.settle();
        assertEquals("Your primary photo can't be deleted until another photo is approved.", toast());

        photos.get(1).performClick();
        photos.get(0).performClick();
        host.settle();
        assertEquals(List.of("pi80", "pi81"), ids(UserSession.getSession().getProfileImageModels()));
        // The swap is refused locally: the order is unchanged and the request count is the same.
        assertEquals(requests, Host.backend().requests().size());
    }

    @Test
    public void detailsAreSavedToTheServerTheSessionAndMyProfile() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        type(R.id.occupation_text, "Urban planner");
        type(R.id.about_me_edit, "Trails on Sunday.");
        pick(host, R.id.height_spinner, "170 cm");
        GridView interests = host.top().findViewById(R.id.interest_grid);
        for (int i = 0; i < interests.getCount(); i++) {
            // The interest is found by its name, so the test does not rely on the grid's order.
            if ("Cooking".equals(((co.bririnix.models.InterestModel) interests.getItemAtPosition(i)).getName())) {
                interests.performItemClick(interests.getChildAt(i), i, i);
            }
        }
        host.click(R.id.baseTextBtn);

        JsonObject sent = received("profileUpdates").get(0).getAsJsonObject();
        assertEquals("Urban planner", sent.get("occupation").getAsString());
        assertEquals("170", sent.get("heightInCm").getAsString());
        // The e-mail was not edited yet is sent, so a details update carries all of the form's
        // fields, not only the changed ones.
        assertEquals("alice@example.com", sent.get("userEmailAddress").getAsString());
        assertEquals("Urban planner", profile("p1").get("occupation").getAsString());
        ProfileModel session = UserSession.getSession().getUserProfile();
        assertEquals("Trails on Sunday.", session.getAboutMe());
        // Interests are kept as comma-joined ids; i3 is the one just added.
        assertEquals(List.of("i1", "i2", "i3"), List.of(session.getInterests().split(",")));
        List<String> shown = host.texts();
        // The profile page shows the new occupation, the height in its summary line, and the added
        // interest.
        assertTrue(shown.toString(), shown.contains("Urban planner") && shown.contains("29, Chinese, 170 cm") && shown.contains("COOKING"));
    }

    /** The server checks the fields; its answer names the field and marks it, and nothing is kept. */
    @Test
    public void aRejectedFieldIsNamedAndMarked() throws Exception {
        Host host = editProfile("fb-token-alice", "1001");
        type(R.id.email_text, "alice@");
        type(R.id.occupation_text, "Urban planner");
        host.click(R.id.baseTextBtn);

        assertEquals("Email is invalid.", toast());
        // The field the server names gets the red rectangle background.
        assertEquals(R.drawable.rect_red, backgroundOf(R.id.email_text));
        // The valid occupation change is kept neither in the session nor on the server.
        assertEquals("Architect", UserSession.getSession().getUserProfile().getOccupation());
        assertEquals("Architect", profile("p1").get("occupation").getAsString());
        // The details tab stays open after the rejection.
        assertTrue(host.texts().contains("Details"));
    }

    /**
     * Collects the image ids in list order, so the assertions compare order as well as content.
     */
    private static List<String> ids(List<ProfileImageModel> images) {
        List<String> ids = new ArrayList<>();
        for (ProfileImageModel image : images) {
            ids.add(image.getId());
        }
        return ids;
    }
}
