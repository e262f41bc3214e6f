/*
 * Shows the photos of one Facebook album in a grid and returns the chosen photo's URL to the
 * caller. The album is picked from UserSession's fbAlbumList by the "position" extra, which
 * defaults to 0. The views and adapter are set up only when that entry is non-null. Tapping a
 * photo sets RESULT_OK with an "ImageUrl" extra and finishes, while the cancel view finishes
 * without setting a result, so the caller gets RESULT_CANCELED.
 */
package co.bririnix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.base.BaseActivity;
import co.bririnix.adapters.FaceBookImageAdapter;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.FaceBookAlbumModel;

public class FaceBookImageActivity extends BaseActivity implements View.OnClickListener {

	private FaceBookAlbumModel albumModel;

	private CustomTextView baseTextHeader;
	private CustomTextView cancel;
	private GridView images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_facebookimage);

		int postion = getIntent().getIntExtra("position", 0);
		albumModel = UserSession.getSession().fbAlbumList.get(postion);
		if (albumModel != null) {
			initViews();
			initAdapter();
		}
	}

	private void initViews() {
		baseTextHeader = (CustomTextView) findViewById(R.id.baseTextHeader);
		cancel = (CustomTextView) findViewById(R.id.bottom_layout);
		images = (GridView) findViewById(R.id.facebook_images);

		baseTextHeader.setText(albumModel.getAlbum_name());
		cancel.setOnClickListener(this);
		images.setOnItemClickListener(imagesListener);
	}

	private void initAdapter() {
		// The full display width in pixels is handed to the adapter together with the album.
		final int widthPX = getWindowManager().getDefaultDisplay().getWidth();
		FaceBookImageAdapter adapter = new FaceBookImageAdapter(this, widthPX, albumModel);
		images.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bottom_layout:
			finish();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener imagesListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

			// The returned URL is taken from the first entry of the tapped photo's size list.
			Intent intent = new Intent();
			intent.putExtra(
					"ImageUrl",
					albumModel.getPhotos().get(pos)
							.getImagesInDifferentSize().get(0).getImage_url());
			setResult(RESULT_OK, intent);
			finish();

		}
	};
}
