/*
 * Lets the user take, pick or fetch from Facebook a square profile photo, crop it, preview it and
 * upload it to the server. The chooser dialog sends each source to its own permission check and
 * external screen. Every source writes into the one temp file `mFileTemp`, which then goes to the
 * `CropImage` screen. The crop result is decoded from that same file into the preview and marks an
 * image as ready. Tapping the bottom bar uploads the file, then registers the returned attachment
 * as a profile image. The EventBus subscription is active only between `onResume` and `onPause`,
 * and it carries the Facebook album load result.
 */
package co.bririnix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.apis.parse.JSONConvert;
import co.bririnix.configs.Key;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.dialogs.GetPhotoDialogFragment;
import co.bririnix.models.EventBusPendFaceBookImage;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.permission.PermissionsChecker;
import co.bririnix.utils.FaceBookImageUtil;
import co.bririnix.utils.Log;
import co.bririnix.utils.MyToast;
import co.bririnix.utils.preference.PreferenceUtil;
import co.bririnix.widgets.SquareImage;

import com.facebook.AccessToken;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class UploadUserImageActivity extends BaseActivity implements View.OnClickListener {

    private AccessToken accessToken;
    private String faceBookUserId;
    private View mImageLayout;

    private URL imageUrl;
    /**
     * Shared scratch file: camera output, gallery copies and Facebook downloads are all written
     * here, and the crop screen and the upload both read it back.
     */
    private File mFileTemp;
    private String[] items;
    /**
     * Set only after a crop returns a non-null image path; until then the bottom bar shows a toast
     * and reopens the chooser instead of uploading.
     */
    private boolean hasImageOn = false;
    private static final String ALERT_DIALOG_TAG = "alert_dialog";
    private static final int REQUEST_CAMERA = 0;
    private int mWidthImage;
    /**
     * `processImage` checks only that this is non-null; the upload itself always sends
     * `mFileTemp`, not this Uri.
     */
    private Uri mImagePath;
    private SquareImage mImageView;
    private RelativeLayout imageLayout;

    private MyToast myToast;
    protected PreferenceUtil mPreferenceManager;

    private GetPhotoDialogFragment dialogFragment;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private FaceBookImageUtil retriver;


    /**
     * Result code the crop screen may return for a Facebook photo; `onActivityResult` then reopens
     * the album so another photo can be picked.
     */
    private static final int CANCELED_FROM_REQUERY_PHOTO = 6;
    private static final int GET_PHOTO_ERROR = 10;
    /**
     * Separate from `REQUEST_CODE_CROP_IMAGE` so that a cancelled Facebook crop can lead back to
     * the album rather than close.
     */
    private static final int REQUEST_CODE_CROP_FACEBOOK = 5;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.get().getTracker(AppApplication.TrackerName.APP_TRACKER);

        // `requestFeature` must run before `setContentView`, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload_user_image);
        myToast = new MyToast();
        initViews();

        // External storage is used when mounted, with a file in app-private storage as the
        // fallback; either way later steps only see `mFileTemp`.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mFileTemp = new File(Key.FILE_TEMP_PATH);
        } else {
            mFileTemp = new File(getFilesDir(), "bririNix.jpg");
        }
        // Directories and an empty file are created only when the parent folder is missing; if the
        // folder already exists, the file appears when a source first writes to it.
        if (!mFileTemp.getParentFile().exists()) {
            mFileTemp.getParentFile().mkdirs();
            try {
                mFileTemp.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The chooser opens straight away, so the screen starts by asking for a photo source.
        showUpdateImageDialog();
        initFaceBookAccessToken();
    }

    @SuppressWarnings("ConstantConditions")
    private void initFaceBookAccessToken() {
        mPreferenceManager = PreferenceUtil.getInstance(getApplicationContext());
        faceBookUserId = mPreferenceManager.getFaceBookUserId();
        String savedAccessToken = mPreferenceManager.getAccessToken();

        if (faceBookUserId != null && !faceBookUserId.isEmpty() && savedAccessToken != null && !savedAccessToken.isEmpty()) {
            accessToken = new AccessToken(savedAccessToken, getString(R.string.facebook_app_id_production), faceBookUserId, null, null, null, null, null, null, null);
        } else {
            accessToken = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration here and unregistration in `onPause` pair up, so album events are delivered
        // only while the screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_view:
                showUpdateImageDialog();
                break;
            case R.id.bottom_layout:
                // The upload runs only after a crop has finished; without one, the user is told
                // and the chooser is shown again.
                if (hasImageOn) {
                    processImage();
                } else {
                    myToast.show(this, R.string.t_no_image);
                    showUpdateImageDialog();
                }
                break;

            case R.id.back_text:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Makes the image container a square as wide as the screen, wires the three clickable views to
     * `onClick`, and loads the chooser labels from `R.array.type_image`.
     */
    protected void initViews() {
        imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mWidthImage = metrics.widthPixels;
        // Width and height both use `widthPixels`; for example, a 1080-pixel-wide screen gives a
        // 1080×1080 container.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                metrics.widthPixels, metrics.widthPixels);
        imageLayout.setLayoutParams(lp);

        mImageView = (SquareImage) findViewById(R.id.image_view);
        mWidthImage = UserSession.screenWidth;
        mImageView.setDrawingCacheEnabled(true);

        findViewById(R.id.choose_view).setOnClickListener(this);
        findViewById(R.id.bottom_layout).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        mImageLayout = findViewById(R.id.image_layout);
        items = getResources().getStringArray(R.array.type_image);

    }

    /**
     * Shows a progress dialog that cannot be dismissed and starts the album load. The dialog is
     * hidden either here when no token exists, or by `onEventMainThread` or `showError` once the
     * load ends.
     */
    private void getFacebookPhoto() {
        DialogUtils.showCannotDismissProgressLoading(this);
        Log.e(getClass(), "Start at: " + System.currentTimeMillis());

        if (accessToken != null) {
            FaceBookImageUtil.retriveAlbum(accessToken, faceBookUserId);
        } else {
            DialogUtils.hideProgressLoading();
            myToast.show(this, getResources().getString(R.string.facebook_get_photo_error));
        }
    }


    /**
     * Receives the outcome of the Facebook album load. The album screen opens only if the load
     * completed and `FaceBookImageUtil.validateImageLoad()` accepts it; every other case shows the
     * error toast.
     */
    @Subscribe
    public void onEventMainThread(EventBusPendFaceBookImage eventBus) {
        DialogUtils.hideProgressLoading();
        if (eventBus.isLoadCompleted()) {
            if (FaceBookImageUtil.validateImageLoad()) {
                Intent intent = new Intent(this, FaceBookAlbumActivity.class);
                // The literal 4 equals `REQUEST_CODE_FACEBOOK`, so the chosen URL is handled by
                // that case in `onActivityResult`.
                startActivityForResult(intent, 4);
            } else {
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * Runs off the main thread to download the chosen Facebook image from `imageUrl` into
     * `mFileTemp`, then opens the crop screen flagged as a Facebook photo. It is started by
     * wrapping it in a new `Thread` each time a URL arrives.
     */
    private Thread facebookCropPhoto = new Thread() {
        public void run() {
            try {
                HttpURLConnection con = (HttpURLConnection) imageUrl.openConnection();
                try {
                    con.setDoInput(true);
                    // Both the connect and the read give up after 15 seconds, which sends the run
                    // into the catch and shows the error.
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    con.connect();
                    // Try-with-resources closes both streams even if the copy fails, and the
                    // connection is still disconnected in the finally.
                    try (InputStream inputStream = con.getInputStream();
                         OutputStream out = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, out);
                    }
                } finally {
                    con.disconnect();
                }


                DialogUtils.hideProgressLoading();
                startCropImage(true);
            } catch (Exception e) {
                Log.e(UploadUserImageActivity.class, "Error while creating temp file", e);
                // Errors are routed through `mhandler`, so `showError` runs on the thread that
                // owns that handler, not on this download thread.
                mhandler.sendEmptyMessage(GET_PHOTO_ERROR);
            }
        };
    };

    private final int REQUEST_CODE_TAKE_PICTURE = 2;
    private final int REQUEST_CODE_CROP_IMAGE = 3;
    private final int REQUEST_CODE_FACEBOOK = 4;
    private final int REQUEST_CODE_GALLERY = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path;
        // Code 6 from the Facebook crop reopens the album. Because 6 is not `RESULT_OK`, the
        // method then returns at the next check.
        if (resultCode == CANCELED_FROM_REQUERY_PHOTO) {
            if (requestCode == REQUEST_CODE_CROP_FACEBOOK) {
                Intent mIntent = new Intent(this, FaceBookAlbumActivity.class);
                startActivityForResult(mIntent, REQUEST_CODE_FACEBOOK);
            }
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The camera has already written into `mFileTemp` through the `FileProvider` Uri, so
            // the file only needs cropping.
            case REQUEST_CODE_TAKE_PICTURE:

                startCropImage(false);
                break;

            case REQUEST_CODE_GALLERY:
                // The picked content Uri is copied into `mFileTemp`, so the crop and upload work
                // on a local file whatever app supplied the image. If the copy fails, it is only
                // logged and no crop starts.
                try {
                    try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                         OutputStream os = new FileOutputStream(mFileTemp)) {
                        copyStream(inputStream, os);
                    }
                    startCropImage(false);
                } catch (Exception e) {
                    Log.e(UploadUserImageActivity.class, "Error while creating temp file", e);
                }
                break;

            case REQUEST_CODE_CROP_FACEBOOK:
                mImageLayout.setVisibility(View.VISIBLE);
                final Uri resultUri = (Uri) data.getExtras().get(CropImage.IMAGE_PATH);
                if (resultUri == null) {
                    return;
                }

                mImagePath = resultUri;
                hasImageOn = true;
                // The preview is decoded from `mFileTemp`, which the crop screen received as its
                // input Uri, rather than from `resultUri`.
                path = mFileTemp.getPath();

                Bitmap mBitmap = BitmapFactory.decodeFile(path);
                mImageView.setImageBitmap(mBitmap);
                break;

            case REQUEST_CODE_FACEBOOK:
                if (data != null) {
                    String imgUrl = data.getStringExtra("ImageUrl");

                    Log.e(getClass(), "ImageURL " + imageUrl);

                    // A missing or empty URL skips the download. If the `URL` constructor throws,
                    // no thread starts, but the progress dialog below still appears.
                    if (imgUrl != null && !imgUrl.isEmpty()) {
                        try {
                            imageUrl = new URL(imgUrl);
                            new Thread(facebookCropPhoto).start();
                        } catch (Exception ignored) {
                        }
                        // Shown after the thread starts, and hidden by the thread itself on
                        // success or by `showError` on failure.
                        DialogUtils.showCannotDismissProgressLoading(this);
                    }
                }
                break;

            case REQUEST_CODE_CROP_IMAGE:
                mImageLayout.setVisibility(View.VISIBLE);
                final Uri resultUriV2 = (Uri) data.getExtras().get(CropImage.IMAGE_PATH);
                if (resultUriV2 == null) {
                    return;
                }
                mImagePath = resultUriV2;
                hasImageOn = true;
                path = mFileTemp.getPath();

                Bitmap bitmap = BitmapFactory.decodeFile(path);
                mImageView.setImageBitmap(bitmap);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created during activity construction, so it is bound to the main looper and turns the
     * download thread's error message into UI work.
     */
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_PHOTO_ERROR) {
                showError();
            }
        }
    };

    /**
     * Hides any progress dialog and shows the Facebook photo error toast. It is reached from the
     * album event, the download failure and a missing token.
     */
    private void showError() {
        Log.e(getClass(), "End at: " + System.currentTimeMillis());

        DialogUtils.hideProgressLoading();
        myToast.show(this, getString(R.string.facebook_get_photo_error));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing the chooser on pause avoids leaving the dialog attached while the activity is
        // in the background.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the photo source chooser. Any dialog already shown under the same tag is removed
     * first, so repeated taps never stack two choosers.
     */
    private void showUpdateImageDialog() {

        removePreviousDialog(ALERT_DIALOG_TAG);

        dialogFragment = GetPhotoDialogFragment.newInstance(this,
                items, new GetPhotoDialogFragment.AlertListener() {

                    @Override
                    public void onItemClick(Dialog dialog, int position) {
                        Log.e(getClass(), "" + position);
                        // Position 0 is the camera, 1 the gallery and 2 Facebook, in the order of
                        // R.array.type_image. Every choice dismisses the dialog.
                        switch (position) {
                            case 0:
                                takePicture();
                                break;
                            case 1:
                                chooseFromGallery();
                                break;
                            case 2:
                                getFacebookPhoto();
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // When the dialog is dismissed, its fragment is removed from the manager,
                        // so a later `findFragmentByTag` finds nothing stale.
                        removePreviousDialog(ALERT_DIALOG_TAG);
                    }
                });
        dialogFragment.show(getSupportFragmentManager(), ALERT_DIALOG_TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    /**
     * Continues the action that asked for permissions, once they are granted. Only the first entry
     * of `grantResults` is checked: `CAMERA` for the camera request and `READ_EXTERNAL_STORAGE`
     * for the gallery request. A denial does nothing.
     */
    private void doNext(int requestCode, int[] grantResults) {
        // An interrupted permission request delivers no results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CAMERA) {
                showCameraPreview();
            } else if (requestCode == REQUEST_EXTERNAL_STORAGE) {
                getGallery();
            }
        }
    }


    /**
     * Asks for camera and storage permissions together under `REQUEST_CAMERA`, unless all of them
     * are already held. In that case the camera opens at once; otherwise `doNext` opens it after
     * the grant.
     */
    private void takePicture() {
        String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        PermissionsChecker checker = new PermissionsChecker(UploadUserImageActivity.this);
        if (checker.lacksPermissions(PERMISSIONS_STORAGE)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_CAMERA);
        } else {
            showCameraPreview();
        }
    }

    private void showCameraPreview() {

        try {
            // A `FileProvider` content Uri lets the camera app write into `mFileTemp`. The
            // authority string must match the provider the app declares.
            Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), "co.bririnix", mFileTemp);

            Intent intent = new Intent();
            // The read grant plus `EXTRA_OUTPUT` direct the full-size capture into the temp file,
            // so the result Intent's data is not used.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(UploadUserImageActivity.class, "cannot take picture", e);
        }
    }

    /**
     * The gallery needs both storage permissions. If either is missing, both are requested under
     * `REQUEST_EXTERNAL_STORAGE`, and `doNext` continues after the grant.
     */
    private void chooseFromGallery() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE);
        } else {
            getGallery();

        }
    }

    private void getGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picker starts only if some app can handle `ACTION_PICK` for images; otherwise the
        // tap silently does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            Log.e(getClass(), "Permission Test: getGallery");
            startActivityForResult(intent, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Opens the `CropImage` screen on `mFileTemp` with a locked 1:1 aspect ratio and scaling on.
     * The Facebook flag chooses the request code, so a cancelled Facebook crop can return to the
     * album.
     */
    private void startCropImage(boolean isFaceBookPhoto) {
        Intent intent = new Intent(this, CropImage.class);
        Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), "co.bririnix", mFileTemp);
        intent.putExtra(CropImage.IMAGE_PATH, photoUri);
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 1);
        intent.putExtra(CropImage.ASPECT_Y, 1);
        Log.e(getClass(), "Permission Test: startCropImage");
        if (isFaceBookPhoto)
        {
            intent.putExtra("isFacebook",true);
            startActivityForResult(intent, REQUEST_CODE_CROP_FACEBOOK);
        }
        else
        {
            startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        }
    }

    /**
     * Uploads only after a crop has set `mImagePath`; without one, it returns without feedback.
     */
    private void processImage() {

        if (mImagePath == null) {
            return;
        }
        String imagepath = String.valueOf(mImagePath);
        Log.d(UploadUserImageActivity.class, "image_path: " + imagepath);
        try {
            uploadNewImage(mImagePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * First of two server calls: posts `mFileTemp` with the session's auth value and expects an
     * attachment id back. On success it hands that id to `createImageProfile`. The `filePath`
     * argument is not used.
     */
    private void uploadNewImage(Uri filePath) throws FileNotFoundException {
        String authen = UserSession.getSession().getAuthenticate();

        DialogUtils.showCannotDismissProgressLoading(this);
        // `onFinish` hides the progress dialog after both success and failure, so it always clears
        // once the request ends.
        LolaRestClient.uploadNewImage(authen, mFileTemp, new CheckableAsyncHttpResponseHandler(
                this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Response handling stops here when the handler reports `isStop()`.
                if (isStop()) {
                    return;
                }
                if (response != null) {
                    Log.d(UploadUserImageActivity.class, response.toString());
                    // A response with no parseable attachment id shows a generic error and stops
                    // the chain before the profile-image call.
                    String attachmentId = JSONConvert.parseUpdateExistImage(response);
                    if (attachmentId == null) {
                        myToast.show(UploadUserImageActivity.this, R.string.error_notification);
                    } else {
                        createImageProfile(attachmentId);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // On failure, no message is shown here beyond what the base handler does; only the
                // progress dialog is cleared in `onFinish`.
                if (isStop()) {
                    return;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.hideProgressLoading();
            }

        });
    }

    /**
     * Second server call: links the uploaded attachment to the current profile as a primary image
     * that needs no crop. When the response parses to an image id, it mirrors the new image into
     * the session and closes the screen.
     */
    private void createImageProfile(final String attachmentId) {
        String authen = UserSession.getSession().getAuthenticate();
        final String profileId = UserSession.getSession().getProfileId();
        // The request body is built by string concatenation. For example, attachment `a1` and
        // profile `p9` give
        // `{"attachmentId":"a1","profileId":"p9","requireCrop":false,"primaryImage":true}`.
        String json = "{\"attachmentId\":\"" + attachmentId + "\",\"profileId\":\"" + profileId
                + "\"" + ",\"requireCrop\":false,\"primaryImage\":true}";
        Log.d(UploadUserImageActivity.class, "json: " + json);

        DialogUtils.showCannotDismissProgressLoading(this);
        LolaRestClient.createProfileImage(UploadUserImageActivity.this, authen, json,
                new CheckableAsyncHttpResponseHandler(this) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (isStop()) {
                            return;
                        }
                        if (response != null) {

                            Log.d(UploadUserImageActivity.class, response.toString());
                            String id = JSONConvert.parseSaveImageProfile(response);
                            if (id == null) {
                                myToast.show(UploadUserImageActivity.this,
                                        R.string.error_notification);
                            } else {
                                // The local model copies the new image's ids and flags, so the
                                // in-memory profile holds the image without fetching the profile
                                // again.
                                ProfileImageModel imageModel = new ProfileImageModel();
                                imageModel.setRequireCrop(false);
                                imageModel.setPrimaryImage(false);
                                imageModel.setPrimaryImageLastApproved(false);
                                imageModel.setApproved(true);
                                imageModel.setProfileId(profileId);
                                imageModel.setAttachmentId(attachmentId);
                                imageModel.setId(id);

                                // The session profile may be null, in which case the model is
                                // dropped but the screen still closes.
                                if (UserSession.getSession().getUserProfile() != null) {
                                    UserSession.getSession().getUserProfile()
                                            .getProfileImages().add(imageModel);
                                }
                                // The activity finishes only when the server returned an image id;
                                // on a parse error it stays open with a toast.
                                UploadUserImageActivity.this.finish();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (isStop()) {
                            return;
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        DialogUtils.hideProgressLoading();
                    }
                });
    }

    /**
     * Removes the fragment registered under `tag`, if any. `commitAllowingStateLoss` lets this run
     * even after state has been saved, and any exception is ignored, so a failed removal never
     * crashes the screen.
     */
    protected void removePreviousDialog(String tag) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Remove any currently showing dialog
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (dialogFragment != null) {
                ft.remove(dialogFragment);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the input to the output in 1024-byte chunks until `read` returns -1. It closes
     * neither stream; the callers own the streams and close them.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

}
