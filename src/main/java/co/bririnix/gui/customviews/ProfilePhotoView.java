/*
 * Shows one slot in a grid of profile photos: a square cell that either shows a stored image
 * loaded from the user-image API or an add-photo placeholder. The constructor sizes the cell from
 * its index, where index 0 is the large primary slot, inflates the layout and records whether a
 * model was given. processForPhoto then sets the click handlers, visibility and text sizes, and
 * must run after construction before the cell is usable. Clicks go to the EditProfilePhotoListener
 * with the model and index held at click time, and setImageModel swaps the model and redraws.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.configs.ApiConfig;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.listeners.EditProfilePhotoListener;
import co.bririnix.models.ProfileImageModel;
import co.bririnix.utils.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 *
 *
 * <code>ProfilePhotoView</code> 用于显示用户个人照片信息
 *
 *
 */
public class ProfilePhotoView extends LinearLayout{

	private int imageResID = -1; // 图片的资源ID
	private int index; // 显示对应的图片序列
	/**
	 * Kept in step with imageModel by initConfig and setImageModel; setHasPhoto changes only this
	 * flag.
	 */
	private boolean hasPhoto = false; // 是否已有照片

	private EditProfilePhotoListener listener;
	private LayoutInflater flater;
	private ProfileImageModel imageModel;
	private int widthSmall; // 小组件最小尺寸
	private int ComponentRateBasic = 7; // 组件大小比例的基准值
	/**
	 * Scale unit worked out once in initConfig from the constructor's index and widthSmall;
	 * setIndex does not recompute it.
	 */
	private int ComponentRate; // 组件大小比例
	private int margin; // 组件之间的内边距
	private int titleIndex;
	private Context context;
	private TextView title;
	private ImageView photo;
	private ImageView delete;
	private FrameLayout layoutPhoto;
	private ProgressBar progressBar;
	private CustomTextView unapprove;
	private ImageView border;
	private boolean isSignUp;
	/* 添加照片 */
	private OnClickListener addPhoto = new OnClickListener() {

		@Override
		public void onClick(View v) {
			listener.addProfileImage();
		}
	};
	/* 删除照片 */
	private OnClickListener deletePhoto = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// imageModel and index are read when the click happens, so a later setImageModel or
			// setIndex is reflected in what the listener receives.
			listener.deleteProfileImage(imageModel, index);
		}
	};

	/* 切换照片 */
	private OnClickListener switchPhoto = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Attached to the photo only in the has-photo branch of processForPhoto, so it never
			// fires for an empty slot.
			listener.ProcessImage(imageModel, index);
		}
	};

	/**
	 *
	 * @param context
	 * @param index
	 *            此View对应显示的内容索引
	 * @param width
	 *            小组件的宽度
	 * @param padding
	 *            此View的外边距
	 */
	public ProfilePhotoView(Context context, int index, int width, int padding,
							EditProfilePhotoListener listener, ProfileImageModel imageModel, boolean isSignUp) {
		super(context);
		this.index = index;
		this.widthSmall = width;
		this.margin = padding;
		this.context = context;
		this.listener = listener;
		flater = LayoutInflater.from(context);
		this.imageModel = imageModel;
		this.isSignUp = isSignUp;
		this.titleIndex =index;
		// initConfig fills ComponentRate and hasPhoto, and initView inflates the children that
		// processForPhoto and showBorder use, so neither of those may be called before this
		// constructor finishes.
		initConfig();
		initView();
	}

	/**
	 * 判断是否按放置了照片
	 *
	 * @return
     */
	public boolean isHasPhoto() {
		return hasPhoto;
	}

	/**
	 * 设置照片是否存在
	 *
	 * @param hasPhoto
     */
	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	/**
	 * Integer division runs before the doubling: with widthSmall 140 the primary slot gets 140 / 7
	 * * 2 = 40 and the others 140 / 7 = 20, while widths under 7 give 0. Only a non-null model
	 * marks the slot as filled here.
	 */
	private void initConfig() {
		/* 设置组件大小 */
		if (index == 0) {
			// 主图片比例
			ComponentRate = widthSmall / ComponentRateBasic * 2;
		} else {
			ComponentRate = widthSmall / ComponentRateBasic;
		}
		/* 设置是否已经添加了照片 */
		if (null!=imageModel) {
			this.hasPhoto = true;
		}
	}

	/**
	 * 获得当前元素对应的index索引
	 *
	 * @return
     */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置当前元素对应的indexs索引
	 *
	 * @param index
     */
	public void setIndex(int index) {
		this.index = index;
	}

	private void initView() {

		LinearLayout.LayoutParams paras;
		// The primary cell spans two small cells and the margins between them: with widthSmall 140
		// and margin 10 it is 140*2 + 10*2 = 300 wide, plus 2*10 margins makes 320, the same as
		// two small cells of 140 + 20 each.
		if (index == 0) {
			paras = new LinearLayout.LayoutParams(widthSmall * 2 + margin * 2,
					widthSmall * 2 + margin * 2);
			paras.setMargins(margin, margin, margin, margin);
		} else {
			paras = new LinearLayout.LayoutParams(widthSmall, widthSmall);

			paras.setMargins(margin, margin, margin, margin);
		}
		this.setLayoutParams(paras);
		// Attaching to this view makes inflate return this view itself, so the lookups below
		// search its inflated children.
		View v = flater.inflate(R.layout.layout_profile_photo_view, this, true);

		this.title = (TextView) v.findViewById(R.id.photoview_title);
		this.photo = (ImageView) v.findViewById(R.id.photoview_photo);
		this.delete = (ImageView) v.findViewById(R.id.photoview_delete);
		this.layoutPhoto = (FrameLayout) v.findViewById(R.id.layout_photo);
		this.progressBar = (ProgressBar) v.findViewById(R.id.photoview_progress);
		this.unapprove = (CustomTextView) v.findViewById(R.id.photoview_unapprove);
		this.border = (ImageView) v.findViewById(R.id.photoview_border);
	}

	/**
	 * 设置小组件的显示样式
	 *
	 * @param position
     */
	private void setComponentSize(int position) {
		// 设置小组件的字体大小和展示样式
		int titleSize;

		int deleteButtonSize;

		// With ComponentRate 40 the primary title is 8 and its delete button 40; a small slot with
		// ComponentRate 20 gets title 10 and button 20 * 2 = 40, so the button keeps one size.
		// Titles are 1-based, so index 2 shows "3".
		if (position == 0) {
			titleSize = ComponentRate / 5;
			title.setText((position + 1) + " " + context.getString(R.string.primary_photo_title));// PRIMARY PHOTO

			deleteButtonSize = ComponentRate;
		} else {
			titleSize = ComponentRate / 2;

			title.setText("" + (position + 1));

			deleteButtonSize = ComponentRate * 2;
		}

		/* 设置相应的字体大小 */
		title.setTextSize(titleSize);

		/* 设置相应的删除按钮大小 */
		ViewGroup.LayoutParams params = delete.getLayoutParams();
		params.height = deleteButtonSize;
		params.width = deleteButtonSize;
		delete.setLayoutParams(params);
	}

	/**
	 * 配置加载ViewView里面的内容
	 */
	public void processForPhoto() {
        Log.e(this.getClass(),"Process For Photo");
		// This branch dereferences imageModel, so hasPhoto must only be true while a model is set.
		if (this.hasPhoto) {

			displayUserImage(imageModel, photo,
					progressBar);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(deletePhoto);
			photo.setOnClickListener(switchPhoto);
			if(!imageModel.isApproved()){
				unapprove.setVisibility(VISIBLE);
			}else {
				unapprove.setVisibility(GONE);
			}
		} else {
			photo.setImageResource(R.drawable.profile_photo_add);

			// 配置成点击添加
			delete.setVisibility(View.GONE);
			// Empty slot: the whole photo acts as the add button, and no model or index is passed
			// on.
			photo.setOnClickListener(addPhoto);
			unapprove.setVisibility(GONE);
		}
		//隐藏遮罩
		border.setVisibility(GONE);
		/* 组件的大小比例的设置 */
		setComponentSize(index);
	}

	private void displayUserImage(ProfileImageModel imageModel, final ImageView imageView,
			final ProgressBar progressBar) {
		String imageID = imageModel.getAttachmentId();

		// The API template takes the attachment id first and the session's authentication value
		// second.
		String url = String.format(ApiConfig.API_GET_USER_IMAGE, imageID,
				UserSession.getSession().getAuthenticate());
		// Shown before the request starts; both callbacks below hide it again, whether the load
		// fails or succeeds.
		progressBar.setVisibility(View.VISIBLE);
		Glide.with(context).load(url).error(R.drawable.icon_image_broken)
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model,
							Target<GlideDrawable> target,
							boolean isFirstResource) {
						progressBar.setVisibility(View.GONE);
						// Returning false lets Glide carry on as usual, so the error drawable set
						// above is put into the view.
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource,
							String model,
							Target<GlideDrawable> target,
							boolean isFromMemoryCache,
							boolean isFirstResource) {
						progressBar.setVisibility(View.GONE);
						// Returning false lets Glide set the loaded drawable on the view itself.
						return false;
					}
				}).into(imageView);

	}

	/**
	 * 获取当用用户的照片模型
	 *
	 * @return
     */
	public ProfileImageModel getImageModel() {
		return imageModel;
	}

	/**
	 * 通过照片模型重新配置用户信息
	 * @param imageModel 照片模型
     */
	public void setImageModel(ProfileImageModel imageModel) {
		this.imageModel = imageModel;
		if (null != imageModel) {
			this.hasPhoto = true;
		}else {
			this.hasPhoto = false;
		}
		// Redraws at once, so the cell switches between placeholder and photo when the model
		// changes to or from null.
		processForPhoto();
	}

	/**
	 * 是否显示遮罩，用于交换位置模式
	 *
	 * @param isShow
     */
	public void showBorder(boolean isShow) {
		// Turned on by callers during swap mode; processForPhoto always turns it off again.
		if (isShow) {
			border.setVisibility(View.VISIBLE);
		}else {
			border.setVisibility(View.GONE);
		}
	}
}
