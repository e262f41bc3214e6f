/*
 * Shows the user's profile photos in a grid of nine slots built in code: one large photo with two
 * small ones beside it, then two rows of three. The grid is filled from the user session on every
 * resume. Tapping one slot and then another swaps the two photos: the session list is swapped
 * first and the new order is posted to the server, and the views change only on success, while a
 * failure swaps the session list back. Deleting asks for confirmation, calls the server, then
 * reorders the session list and refreshes the grid. selectedImage holds the single pending tap
 * across these calls.
 */
package co.bririnix.fragment.myprofile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.UploadUserImageActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.fragment.base.BaseProfileEditFragment;
import co.bririnix.gui.customviews.ProfilePhotoView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.listeners.EditProfilePhotoListener;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.utils.Log;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditProfilePhotoFragment extends BaseProfileEditFragment implements
        View.OnClickListener, EditProfilePhotoListener {

    /**
     * The related height/width rate of the small height in each row
     */
    private final double rateSpiltScreenInto = 34;
    /**
     * Which photo is being selected, which can be move
     */
    private int selectedImage = -1;
    /**
     * Hold the current photos of the user profile
     */
    private final List<ProfileImageModel> mProfileImageModels = new ArrayList<>();
    /**
     * Hold the list of layout of each profile photo in view
     */
    private List<ProfilePhotoView> profilePhotos = new ArrayList<>();
    /**
     * Number of photos that needs to be display in the screen
     */
    private final int photoNumbers = 9;
    private LinearLayout photoLayout;
    private final int photosEachRow = 3;
    /**
     * Total count of slots in the top block, the large one plus the small ones, as used by the
     * loop in generateTopSidePhoto.
     */
    private int rowNumbers;
    private int widthSmall;
    /**
     * Pixel margin passed to every ProfilePhotoView and added on both sides of the small column's
     * width.
     */
    private int margin;
    /**
     * Use at sign up screen?
     */
    private boolean isSignUp = false;
    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Integer) view.getTag()).intValue();
        }
    };

    @Override
    protected void initModels() {
        // Clears the checked flag on every session image model before the grid is built.
        for (ProfileImageModel model : UserSession.getSession()
                .getProfileImageModels()) {
            model.setChecked(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AppApplication.get().trackUserEvent("route:profileEdit:profileImages:detail");

        View view = inflater.inflate(R.layout.fragment_edit_profile_photo, container, false);
        if (getArguments() != null) {
            isSignUp = getArguments().getBoolean("isSignUp");
        }

        initViews(view);
        return view;
    }

    @Override
    protected void initViews(View view) {
        photoLayout = (LinearLayout) view.findViewById(R.id.photo_block);
        initPhotoPage();
    }

    /**
     * Load and update data of user photos
     */
    private void loadPhotoData() {
        // Rebuilt on each call so that deletePhotoValidate and generatePhotoView see only the
        // current photos.
        mProfileImageModels.clear();
        List<ProfileImageModel> models;
        // With no user profile the list is empty, so the loop below leaves all nine slots empty.
        if (UserSession.getSession().getUserProfile() == null) {
            models = new ArrayList<ProfileImageModel>();
        } else {
            models = UserSession.getSession().getUserProfile().getProfileImages();
        }

        // Only the first nine photos are shown, and slot i always shows photo i; further photos
        // are skipped.
        for (int i = 0; i < models.size(); i++) {
            if (i < photoNumbers) {
                mProfileImageModels.add(models.get(i));
                profilePhotos.get(i).setImageModel(models.get(i));
            }
        }

        // Slots past the last photo are cleared, so a slot that held a deleted photo shows empty.
        if (mProfileImageModels.size() < photoNumbers) {
            for (int i = mProfileImageModels.size(); i < photoNumbers; i++) {
                if (i < photoNumbers) {
                    profilePhotos.get(i).setImageModel(null);
                }

            }
        }
    }

    /**
     * Initialize the UI for this component
     */
    public void initPhotoPage() {
        margin = 17;

        // The cast truncates before multiplying: a 1080 px screen gives 1080 / 34 = 31.76, then
        // 31, then 310 px. The small column is therefore 310 + 2 * 17 = 344 px wide.
        widthSmall = (int) (getScreenWidth() / rateSpiltScreenInto) * 10;

        rowNumbers = 3;

        // Top then bottom creates slots in order 0..8, so index i in profilePhotos is slot i.
        photoLayout.addView(generateTopSidePhoto());
        photoLayout.addView(generateBotSidePhoto());
    }

    private int getScreenWidth() {
        return getActivity().getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Generate the layout of a photo, each layout of photo is a view that can
     * be seen.
     *
     * @param position
     * @return
     */
    public LinearLayout generatePhotoView(int position) {
        ProfileImageModel profileImageModel = null;
        // A position with no loaded photo gets a null model and is shown as empty.
        if (mProfileImageModels.size() > position) {
            profileImageModel = mProfileImageModels.get(position);
        }
        ProfilePhotoView image = new ProfilePhotoView(getActivity(), position, widthSmall,
                margin, this, profileImageModel, isSignUp);

        // Appending here is what keeps the profilePhotos index equal to the slot position, so
        // generation order must not change.
        profilePhotos.add(image);

        return image;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the front, so the grid shows the session's photos after screens
        // such as the upload activity close.
        loadPhotoData();
    }

    /**
     * Generate the number of photos at the top of this screen
     *
     * @return
     */
    private LinearLayout generateTopSidePhoto() {
        FragmentActivity topActivity = getActivity();
        LinearLayout topBlock = new LinearLayout(topActivity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 2;

        topBlock.setOrientation(LinearLayout.HORIZONTAL);

        // Slot 0 is the large primary photo on the left.
        LinearLayout photo_1 = generatePhotoView(0);
        topBlock.addView(photo_1);
        topBlock.setGravity(Gravity.CENTER);

        FragmentActivity photoGrid = getActivity();
        LinearLayout smallGrid = new LinearLayout(photoGrid);

        LinearLayout.LayoutParams smallGridParams = new LinearLayout.LayoutParams(
                (int) (widthSmall + 2 * margin), LinearLayout.LayoutParams.MATCH_PARENT);
        smallGrid.setOrientation(LinearLayout.VERTICAL);

        // Stacks slots 1 and 2 vertically beside the primary photo.
        for (int i = 1; i < rowNumbers; i++) {
            LinearLayout photo = generatePhotoView(i) ;
            smallGrid.addView(photo);
        }

        smallGrid.setLayoutParams(smallGridParams);
        topBlock.addView(smallGrid);

        return topBlock;
    }

    /**
     * Generate the number of photos at the bottom of this screen
     *
     * @return
     */
    private LinearLayout generateBotSidePhoto() {
        LinearLayout botBlock = new LinearLayout(getActivity());
        LinearLayout.LayoutParams botBlockParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        botBlockParams.weight = 2;
        botBlock.setGravity(Gravity.CENTER);
        botBlock.setOrientation(LinearLayout.VERTICAL);
        botBlock.setLayoutParams(botBlockParams);
        for (int j = 0; j < 2; j++) {

            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);

            for (int i = 3; i < 6; i++) {
                Log.e(this.getClass(), "Button Row " + i);
                // The position is j * 3 + i, so row j = 0 gives slots 3, 4, 5 and row j = 1 gives
                // 6, 7, 8.
                LinearLayout photo = generatePhotoView(j * 3 + i);

                row.addView(photo);
            }

            botBlock.addView(row);
        }

        return botBlock;
    }

    /**
     * Check whether the photo can be deleted. The only photo can't be deleted,
     * and outside sign up the primary photo can only be deleted if another
     * approved photo exists.
     *
     * @param choosenImage
     * @return
     */
    private boolean deletePhotoValidate(int choosenImage) {
        // A single photo can never be deleted. Outside sign-up, slot 0 needs another approved
        // photo in slots 1..8, so an approved slot 0 next to only unapproved slot 1 is refused.
        if (mProfileImageModels.size() == 1) {
            myToast.show(getActivity(), getString(R.string.edit_photo_one_picture));
            return false;
        } else if (choosenImage == 0 && !isSignUp) {
            boolean approved = false;

            for (int i = 1; i < profilePhotos.size(); i++) {
                if (profilePhotos.get(i).isHasPhoto() && profilePhotos.get(i).getImageModel().isApproved()) {
                    approved = true;
                    break;
                }
            }
            if (approved) {
                return true;
            } else {
                myToast.show(getActivity(), getString(R.string.delete_profile_photo_error));
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        //not supported

    }

    @Override
    public void setPrimaryProfileImage(ProfileImageModel profileImageModel,
                                       int pos) {


    }

    @Override
    public void deleteProfileImage(ProfileImageModel profileImageModel, final int pos) {
        // Any pending selection is dropped first, so a later tap starts fresh.
        resetBorder(selectedImage);
        selectedImage = -1;

        if (deletePhotoValidate(pos)) {

            showAlertDialog(
                    getString(R.string.delete_profile_photo_title),
                    getString(R.string.delete_profile_photo_msg),
                    getString(R.string.delete_profile_photo_no),
                    getString(R.string.delete_profile_photo_yes),
                    new AlertListener() {

                        @Override
                        public void onRightClick(Dialog dialog) {
                            // Delete photo
                            dialog.dismiss();
                            // Only the "yes" button, the right one, reaches the server call.
                            performDeleteProfileImage(profileImageModel, pos);
                        }

                        @Override
                        public void onLeftClick(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            removePreviousDialog("alert_dialog");
                        }
                    });
        }
    }

    @Override
    public void addProfileImage() {
        // Any selection is cleared before leaving for the upload screen.
        resetBorder(selectedImage);
        selectedImage = -1;
        LaunchIntent.start(getActivity(), UploadUserImageActivity.class);
    }

    /**
     * Process the action on clicking a photo in grid
     *
     * @param profileImageModel
     * @param pos
     */
    @Override
    public void ProcessImage(ProfileImageModel profileImageModel, int pos) {
        // Tap 2 shows a border on slot 2; tapping 2 again clears it. Tapping 2 and then 5 swaps
        // them if validateSwitchPhoto allows it, and otherwise just clears the border on slot 2.
        if (selectedImage == pos) {
            resetBorder(pos);
            selectedImage = -1;
        } else if (selectedImage > -1) {
            if (validateSwitchPhoto(selectedImage, pos)) {
                switchPhoto(selectedImage, pos);
            } else {
                resetBorder(selectedImage);
                selectedImage = -1;
            }
        } else {
            selectedImage = pos;
            profilePhotos.get(pos).showBorder(true);
        }
    }

    /**
     * Make the border of photo to disappear
     *
     * @param pos
     */
    private void resetBorder(int pos) {
        if (pos > -1) {
            profilePhotos.get(pos).showBorder(false);
        }
    }

    private boolean validateSwitchPhoto(int pos1, int pos2) {
        if (isSignUp) {
            return true;
        } else if (pos1 == 0 || pos2 == 0) {
            // Outside sign-up, a swap that touches the primary slot needs both photos approved, so
            // an unapproved photo can never become primary that way.
            if (profilePhotos.get(pos1).getImageModel().isApproved() && profilePhotos.get(pos2).getImageModel().isApproved()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Swap the two photos and save the new order.
     *
     * @param pos1
     * @param pos2
     */
    private void switchPhoto(int pos1, int pos2) {
        // The session list is swapped before the server answers; sortImageProfile's failure
        // handler swaps it back.
        selectedImage = -1;
        List<ProfileImageModel> profileImageModelList = UserSession
                .getSession().getProfileImageModels();
        ProfileImageModel selectedImageModel = profileImageModelList
                .get(pos1);
        // Views are not changed here; they are refreshed in sortImageProfile's success handler.
        profileImageModelList.set(pos1, profileImageModelList.get(pos2));
        profileImageModelList.set(pos2, selectedImageModel);
        sortImageProfile(pos1, pos2);
    }

    /**
     * Put the image with the given id at the primary position
     *
     * @param primaryProfileImageId
     */
    private void resetPrimaryPhoto(String primaryProfileImageId) {
        List<ProfileImageModel> profileImageModelList = UserSession.getSession().getProfileImageModels();


        // For [A, B, C] with C's id, set(0) gives [C, B, C] and remove(2) gives [C, B], so the
        // entry that was first is replaced rather than shifted down.
        for (int i = 0; i < profileImageModelList.size(); i++) {
            if (profileImageModelList.get(i).getId().equals(primaryProfileImageId)) {
                ProfileImageModel primaryModel = profileImageModelList.get(i);
                profileImageModelList.set(0, primaryModel);
                profileImageModelList.remove(i);
                break;
            }
        }

    }

    /**
     * Call the api to delete the user's photo
     *
     * @param profileImageModel
     * @param pos
     */
    private void performDeleteProfileImage(final ProfileImageModel profileImageModel,
                                           final int pos) {

        // The progress dialog shown here is hidden when the reply arrives.
        String imageId = profileImageModel.getId();
        String authenticate = UserSession.getSession().getAuthenticate();
        // The dialog is hidden in both onSuccess and onFailure, before the isStop check, so it
        // does not stay up when the fragment has stopped.
        DialogUtils.showProgressLoading(getActivity());
        LolaRestClient.deleteProfileImage(imageId, isSignUp, authenticate,
                new CheckableAsyncHttpResponseHandler(getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        DialogUtils.hideProgressLoading();

                        // After the fragment has stopped, neither the session nor the views are
                        // changed.
                        if (isStop()) {
                            return;
                        }

                        if (response != null) {
                            // Session and grid change only when the parser reports that the
                            // deletion succeeded.
                            if (JSONConvert.parseDeleteProfileImage(response)) {
                                Log.e(getClass(), response.toString());
                                try {
                                    // getString throws when the key is missing, and that is caught
                                    // below, so a reply without "primaryProfileImageId" leaves the
                                    // order as it is.
                                    String primaryProfileImageId = response.getString("primaryProfileImageId");
                                    if (!StringUtil.isEmpty(primaryProfileImageId)) {
                                        if (!primaryProfileImageId.equals(profilePhotos.get(0).getImageModel().getId())) {
                                            resetPrimaryPhoto(primaryProfileImageId);
                                        }
                                    }
                                } catch (Exception ex) {
                                }

                                // The deleted model is removed after any reordering, and
                                // loadPhotoData then redraws all nine slots from the session.
                                UserSession.getSession().deleteProfileImageModel(profileImageModel);

                                loadPhotoData();
                            }

                            // Any non-empty server message is shown whether or not the deletion
                            // succeeded.
                            if (response.has("displayMessage")) {
                                try {

                                    String displayMessage = response.getString("displayMessage");
                                    if (!displayMessage.isEmpty()) {
                                        myToast.show(EditProfilePhotoFragment.this.getActivity(), displayMessage);
                                    }
                                } catch (Exception ex) {
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, JSONObject response) {
                        super.onFailure(statusCode, headers, error, response);
                        DialogUtils.hideProgressLoading();
                        if (isStop() || getActivity() == null) {
                            return;
                        }
                        // Shown only while the fragment is still active.
                        Toast.makeText(EditProfilePhotoFragment.this.getActivity(), "Delete Fail", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Send a api call to the server to save changed of the sorting user
     * photos.
     *
     * @param sourceFocus
     * @param destFoucus
     */
    private void sortImageProfile(final int sourceFocus, final int destFoucus) {
        String authenticate = UserSession.getSession().getAuthenticate();
        String strUserProfileId = UserSession.getSession().getProfileId();

        StringBuilder profileImageBuilder = new StringBuilder();

        //Get all image id of profile
        DialogUtils.showCannotDismissProgressLoading(getActivity());
        Log.e(getClass(), "Sort Image: " + profileImageBuilder.toString());
        // Ids are joined in session order, each followed by a comma, so two photos give "a,b,";
        // the undismissable progress dialog shown above is hidden in onFinish.
        for (ProfileImageModel image : UserSession.getSession().getProfileImageModels()) {
            profileImageBuilder.append(image.getId());
            profileImageBuilder.append(",");
        }
        JSONObject json = new JSONObject();
        try {
            json.put("profileImageIds", profileImageBuilder);
        } catch (Exception ex) {
        }
        // The reply only confirms the new order; the session list was already swapped by
        // switchPhoto.
        LolaRestClient.sortProfileImage(getActivity(), strUserProfileId,
                authenticate, json.toString(), new CheckableAsyncHttpResponseHandler(
                        getActivity()) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null) {
                            // Only the two swapped slots are redrawn, from the session's new
                            // order.
                            profilePhotos.get(sourceFocus).setImageModel(UserSession.getSession().getProfileImageModels().get(sourceFocus));
                            profilePhotos.get(destFoucus).setImageModel(UserSession.getSession().getProfileImageModels().get(destFoucus));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable error, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, error,
                                errorResponse);
                        // The session list is swapped back to the order the server still holds.
                        List<ProfileImageModel> models = UserSession.getSession().getProfileImageModels();
                        // This runs before the isStop check, so the session matches the server
                        // even when the fragment has stopped.
                        ProfileImageModel sourceModel = models.get(sourceFocus);
                        models.set(sourceFocus, models.get(destFoucus));
                        models.set(destFoucus, sourceModel);
                        if (isStop()) {
                            return;
                        }
                        // The borders are cleared.
                        resetBorder(sourceFocus);
                        resetBorder(destFoucus);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or failure, which hides the dialog shown
                        // before the request either way.
                        DialogUtils.hideProgressLoading();
                        super.onFinish();
                    }

                });
    }


}
