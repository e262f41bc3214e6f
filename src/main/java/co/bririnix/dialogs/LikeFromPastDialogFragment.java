/*
 * Builds a dialog from a match model: a formatted message about the other profile, an optional
 * round avatar and one action button. newInstance puts the closable flag, the model and the
 * multiple flag into the arguments, which onCreate reads back; the Context and listener live only
 * in fields. onCreateDialog composes the message from the other profile's name, a day string built
 * from the model's status time and a gendered pronoun, picks an image to load with Glide, and
 * wires the button to dismiss the dialog and then notify the listener. onStart sizes the window to
 * 80 percent of the screen width.
 */
package co.bririnix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.AlertListener;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.models.ProfileMatchModel;
import co.bririnix.models.ProfileModel;
import co.bririnix.utils.GlideCircleTransform;
import co.bririnix.utils.text.DateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Iterator;
import java.util.List;

public class LikeFromPastDialogFragment extends DialogFragment {
    private AlertListener mAlertListener;
    private CustomTextView mMessageText;
    private CustomTextView mButtonText;
    private Context mContext;
    private LayoutInflater mInflater;
    private ImageView avatar;
    private ProgressBar progressBar;
    /**
     * When true, back and outside taps close the dialog; it defaults to false and is replaced by
     * the argument value.
     */
    private boolean disable = false;
    private ProfileMatchModel model;
    private static final String EXTRA_DISABLE = "disable";
    private static final String EXTRA_MODEL = "model";
    private static final String EXTRA_MULTIPLE = "isMultiple";
    /**
     * Chooses the button label: true gives a plain OK, false gives a question that uses the
     * pronoun.
     */
    private boolean isMultiple = true;

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }


    public AlertListener getAlertListener() {
        return mAlertListener;
    }

    public void setAlertListener(AlertListener alertListener) {
        this.mAlertListener = alertListener;
    }


    public static LikeFromPastDialogFragment newInstance(Context context, boolean disable, ProfileMatchModel model, boolean isMultiple, AlertListener listener) {
        LikeFromPastDialogFragment dialogFragment = new LikeFromPastDialogFragment();
        dialogFragment.setContext(context);
        dialogFragment.setAlertListener(listener);
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_DISABLE, disable);
        bundle.putSerializable(EXTRA_MODEL, model);
        bundle.putBoolean(EXTRA_MULTIPLE, isMultiple);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments the fields keep their defaults: not closable, no model, multiple set
        // to true.
        if (arguments != null) {
            disable = arguments.getBoolean(EXTRA_DISABLE);
            model = (ProfileMatchModel) arguments.getSerializable(EXTRA_MODEL);
            isMultiple = arguments.getBoolean(EXTRA_MULTIPLE);

        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // safety check
        if (getDialog() == null)
            return;

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int dialogWidth = (int) (metrics.widthPixels * 0.8);
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener may be null, so it is checked before use.
        if (mAlertListener != null) mAlertListener.onDismiss(dialog);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Falls back to the host activity when the fragment exists without the Context from
        // newInstance, for example after the system recreates it.
        if (mContext == null) mContext = getActivity();
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogTheme);
        dialog.setCanceledOnTouchOutside(disable);
        dialog.setCancelable(disable);
        // The fragment's own flag is set as well, because DialogFragment applies its flag to the
        // dialog it shows and would otherwise override the value set just above.
        setCancelable(disable);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mInflater = LayoutInflater.from(mContext);

        View view = mInflater.inflate(R.layout.dialog_like_from_past, null);
        mMessageText = (CustomTextView) view.findViewById(R.id.message_text);
        mButtonText = (CustomTextView) view.findViewById(R.id.right_text);
        avatar = (ImageView) view.findViewById(R.id.avatar);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        String text = mContext.getResources().getString(R.string.lfp_message);

        // With no model, or when the fragment is no longer attached, no dialog is built.
        if (model == null) return null;

        if (!isAdded()) return null;
        ProfileModel profileModel = model.getbProfile();

        // Any gender other than "male" (compared ignoring case), including null, picks the her
        // string.
        String and = "male".equalsIgnoreCase(profileModel.getGender()) ? mContext.getString(R.string.him) : mContext.getString(R.string.her);
        try {
            // The template takes the name, the day string and the pronoun in that order; if
            // parsing or formatting throws, text stays the raw lfp_message template.
            long time = Long.parseLong(model.getaProfileMatchStatusOn());
            String day = DateUtil.getDays(time);
            text = String.format(text, profileModel.getUserObjectName(), day, and);
        } catch (Exception e) {
        }
        mMessageText.setText(text);
        if (isMultiple) {
            mButtonText.setText(R.string.ok);
        } else {
            text = String.format(mContext.getString(R.string.ask_a_question), and);
            mButtonText.setText(text);
        }
        ProfileImageModel bestModel = null;
        List<ProfileImageModel> lstImage = model.getbProfile().getProfileImages();
        // Image choice: the first image that is approved and marked primary; failing that, the
        // list's first image if it is approved; failing both, the avatar and spinner are hidden.
        // Example: [unapproved, approved and primary] picks the second, [unapproved, approved]
        // picks none. With no images at all, both views keep their layout visibility.
        if (lstImage != null && lstImage.size() > 0) {
            for (ProfileImageModel profileImageModel : lstImage) {
                if (profileImageModel.isApproved() && profileImageModel.isPrimaryImageLastApproved()) {
                    bestModel = profileImageModel;
                    break;
                }
            }
            // otherwise fall back to the first image, if it is approved
            if(bestModel==null) {
                Iterator<ProfileImageModel> iterator = lstImage.iterator();
                if (iterator.hasNext()) {
                    ProfileImageModel profileImageModel = iterator.next();
                    if (profileImageModel.isApproved()) {
                        bestModel = profileImageModel;
                    }
                }
            }

            if(bestModel==null){
                progressBar.setVisibility(View.GONE);
                avatar.setVisibility(View.GONE);
            }else {
                String attachmentId = bestModel.getAttachmentId();
                String auth = UserSession.getSession().getAuthenticate();
                // The thumbnail URL is built from the chosen image's attachment id and the current
                // session's auth value.
                String url = String.format(ApiConfig.API_GET_USER_IMAGE_THUMBNAIL, attachmentId, auth);
                progressBar.setVisibility(View.VISIBLE);
                // The spinner is hidden on success and on failure; returning false lets Glide
                // still set the image or the broken-image drawable.
                Glide.with(mContext).load(url).transform(new GlideCircleTransform(mContext)).error(R.drawable.icon_image_broken).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(avatar);
            }
        }
        mButtonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every tap closes the dialog, and only after that is the listener, which may be
                // null, given the dialog.
                dialog.dismiss();
                if (mAlertListener != null) mAlertListener.onRightClick(dialog);
            }
        });
        mButtonText.setVisibility(View.VISIBLE);
        // Fixed height of 50 dp converted to pixels; for example, 150 pixels at a display density
        // of 3.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics()));
        mButtonText.setLayoutParams(params);
        mButtonText.setBackgroundResource(R.drawable.corner_bottom_voilet);
        dialog.setContentView(view);
        return dialog;
    }
}
