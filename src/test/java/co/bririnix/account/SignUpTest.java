/*
 * Drives the sign-up flow end to end under Robolectric through the Host harness: each test starts
 * a fresh host, logs in with a Facebook token through LoginTest.facebook, then taps views and
 * checks both the top activity and the JSON the backend stored. The photo tests share one path.
 * They open the chooser from the empty slot, pick a row with choose, answer the external intent
 * with a PNG made by picture, save on the crop screen with crop, upload from the bottom bar, and
 * finish with assertPhotoShown. That last helper reads profile p30 from the backend data and
 * expects exactly one image, matching the one in the session's profile.
 */
package co.bririnix.account;

import static co.bririnix.account.LoginTest.facebook;
import static co.bririnix.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.FaceBookAlbumActivity;
import co.bririnix.activities.FaceBookImageActivity;
import co.bririnix.activities.MainActivity;
import co.bririnix.activities.SignUpCreateUserInfoActivity;
import co.bririnix.activities.SignUpEditPhotoActivity;
import co.bririnix.activities.UploadUserImageActivity;
import co.bririnix.activities.base.CoachMarkActivity;
import co.bririnix.gui.customviews.ProfilePhotoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.janmuller.android.simplecropimage.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-up details, the photo step (gallery, camera, Facebook) and the coach marks. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /** Job 4: a new Facebook account fills in its details, the profile is created and the photo step opens. */
    @Test
    public void signUpDetails() throws Exception {
        Host host = Host.start();
        facebook(host, "fb-token-chloe", "1009");
        // A new account lands on the details screen rather than the main screen.
        assertTrue(host.top() instanceof SignUpCreateUserInfoActivity);
        type(host, R.id.signup_dob_day, "21");
        type(host, R.id.signup_dob_month, "9");
        type(host, R.id.signup_dob_year, "1997");
        // Continue creates the profile, which the backend numbers p9 for this token. Gender is
        // never typed here, so the asserted "Female" does not come from these three fields.
        host.click(R.id.signup_continue);
        assertTrue(host.top() instanceof SignUpEditPhotoActivity);
        assertEquals("p9", UserSession.getSession().getProfileId());
        assertEquals("1997", profile("p9").get("dateOfBirthYY").getAsString());
        assertEquals("Female", profile("p9").get("gender").getAsString());
    }

    /** Job 6: the photo step's empty slot, a picture from the gallery, cropped, uploaded and shown in the grid. */
    @Test
    public void photoFromGallery() throws Exception {
        Host host = Host.start();
        // Registers an app that answers an image pick intent, so the gallery row has something to
        // launch.
        Intent pick = new Intent(Intent.ACTION_PICK).setType("image/*");
        Host.install("com.example.gallery", pick);
        facebook(host, "fb-token-grace", "1030");
        host.click(R.id.photoview_photo);
        assertTrue(host.top() instanceof UploadUserImageActivity);
        // Row 1 is the gallery; the other tests use row 0 for the camera and row 2 for Facebook.
        choose(host, 1);
        // host.external records intents sent outside the app; the last entry is the one the
        // gallery row just sent.
        Intent asked = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // Returns a 120 by 80 image file as the picked result, which sends the flow on to
        // cropping.
        host.reply(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(120, 80))));
        crop(host);
        // The bottom bar on the upload screen uploads the cropped image.
        host.click(R.id.bottom_layout);
        assertPhotoShown(host);
    }

    /** Job 7: a photo from a Facebook album (third row of the chooser), cropped, uploaded and shown. */
    @Test
    public void photoFromFacebookAlbum() throws Exception {
        Host host = Host.start();
        facebook(host, "fb-token-grace", "1030");
        host.click(R.id.photoview_photo);
        choose(host, 2);
        host.until("the albums", () -> host.top() instanceof FaceBookAlbumActivity);
        ListView albums = host.top().findViewById(R.id.fb_album_list);
        // Builds the view for position 0 from the adapter and clicks it, which opens the first
        // album.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        host.settle();
        assertTrue(host.top() instanceof FaceBookImageActivity);
        // "Beach day" comes from the backend's album data for this account.
        assertTrue(host.texts().contains("Beach day"));
        GridView photos = host.top().findViewById(R.id.facebook_images);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        host.settle();
        crop(host);
        host.click(R.id.bottom_layout);
        assertPhotoShown(host);
    }

    /** Job 8: after the photo step and the number check a new account sees the coach marks, then the main screen. */
    @Test
    public void coachMarksOpenMainScreen() throws Exception {
        Host host = Host.start();
        facebook(host, "fb-token-grace", "1030");
        // Tapping the bottom bar on the photo step with no photo moves on to the number check.
        host.click(R.id.bottom_layout);
        LoginTest.verifyMobile(host);
        assertTrue(host.top() instanceof CoachMarkActivity);
        // One tap per entry in coach_mark_list steps through every mark. The screen is expected to
        // close after the last one.
        int marks = host.top().getResources().obtainTypedArray(R.array.coach_mark_list).length();
        for (int i = 0; i < marks; i++) {
            host.click(R.id.coach_mark_layout);
        }
        host.until("the main screen", () -> host.top() instanceof MainActivity);
        // The main screen is opened with action extra 5, and the spark count starts at "0".
        assertEquals(5, host.top().getIntent().getIntExtra("action", 0));
        assertEquals("0", ((TextView) host.top().findViewById(R.id.spark_text)).getText().toString());
        assertTrue(Host.backend().requests().contains("GET profile/p30"));
    }

    /** The camera row: the camera writes the photo where the app asked, then crop and upload as from the gallery. */
    @Test
    public void photoFromCamera() throws Exception {
        Host host = Host.start();
        facebook(host, "fb-token-grace", "1030");
        host.click(R.id.photoview_photo);
        host.click(R.id.bottom_layout);
        // Uploading before any image is chosen only shows the no-image toast and stays on the
        // upload screen.
        assertEquals(host.top().getString(R.string.t_no_image), ShadowToast.getTextOfLatestToast());
        choose(host, 0);
        Intent camera = host.external.get(host.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app tells the camera where to write through EXTRA_OUTPUT. The test writes a 60 by 90
        // PNG there itself, then replies with no data because the photo is already in place.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = host.top().getContentResolver().openOutputStream(output)) {
            Files.copy(picture(60, 90).toPath(), out);
        }
        host.reply(camera, Activity.RESULT_OK, null);
        crop(host);
        host.click(R.id.bottom_layout);
        assertPhotoShown(host);
    }

    /** Taps a row of the photo chooser. */
    private static void choose(Host host, int row) {
        // Finds the chooser dialog by its "alert_dialog" tag, so the top activity must be a
        // FragmentActivity showing it.
        DialogFragment chooser = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("alert_dialog");
        ListView list = chooser.getDialog().findViewById(R.id.list);
        // The row is passed as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        host.settle();
    }

    /** On the crop screen: the square crop is saved. */
    private static void crop(Host host) {
        host.until("the crop screen", () -> host.top() instanceof CropImage);
        // The crop screen has no ids to look up, so the save button is reached by index: the
        // content view's first child, its second child, and that child's second child. Changing
        // that layout breaks these indexes.
        ViewGroup screen = (ViewGroup) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        View save = ((ViewGroup) screen.getChildAt(1)).getChildAt(1);
        save.performClick();
        host.until("the upload screen", () -> host.top() instanceof UploadUserImageActivity);
    }

    private static void assertPhotoShown(Host host) throws Exception {
        host.until("the photo step", () -> host.top() instanceof SignUpEditPhotoActivity);
        // Profile p30 is the account that the "1030" login creates in the photo tests.
        JsonArray images = profile("p30").getAsJsonArray("profileImages");
        assertEquals(1, images.size());
        String attachment = images.get(0).getAsJsonObject().get("attachmentId").getAsString();
        assertEquals(attachment, UserSession.getSession().getUserProfile().getProfileImages().get(0).getAttachmentId());
        // Climbs from the photo view up through its parents to the ProfilePhotoView slot that
        // holds it.
        ViewParent slot = host.top().findViewById(R.id.photoview_photo).getParent();
        while (!(slot instanceof ProfilePhotoView)) {
            slot = slot.getParent();
        }
        assertTrue(((ProfilePhotoView) slot).isHasPhoto());
    }

    /**
     * Looks the id up in the backend's "profiles" object; Gson returns null for an id that is
     * absent.
     */
    private static JsonObject profile(String id) {
        return Host.backend().data().getAsJsonObject("profiles").getAsJsonObject(id);
    }

    /**
     * Writes an all-black PNG of the given size to a temp file, which is deleted when the JVM
     * exits.
     */
    private static File picture(int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
