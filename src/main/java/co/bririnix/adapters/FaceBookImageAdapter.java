/*
 * Fills a grid with the photos of one Facebook album and loads each photo with Glide. Each cell's
 * image frame is given a height of a quarter of the width passed in, so a row of four cells comes
 * out roughly square. Rows are recycled through a ViewHolder stored in the view's tag. Each bind
 * takes the last entry of a photo's size list and starts a Glide request into the cell. A progress
 * bar stays visible until that request either succeeds or fails.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.models.FaceBookAlbumModel;
import co.bririnix.models.FaceBookImageModel;
import co.bririnix.models.FaceBookImageSizeModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class FaceBookImageAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private FaceBookAlbumModel albumModel;
    /**
     * Width supplied by the caller; only used to derive the cell height in getView.
     */
    private int screenWidth;

    public FaceBookImageAdapter(Context mContext, int width, FaceBookAlbumModel albumModel) {
        this.mContext = mContext;
        this.albumModel = albumModel;
        this.screenWidth = width;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return albumModel.getPhotos().size();
    }

    @Override
    public Object getItem(int position) {
        return albumModel.getPhotos().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the album's photo list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Only newly inflated rows look up their child views; recycled rows get the same holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_facebook_image, null);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            holder.imageLayout = (FrameLayout) view.findViewById(R.id.image_layout);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        ViewGroup.LayoutParams layoutParams = holder.imageLayout.getLayoutParams();
        // For example, a width of 1080 px gives 1080 / 4 = 270 px; it is reapplied on every bind,
        // so recycled cells keep the same height.
        layoutParams.height = screenWidth / 4;
        holder.imageLayout.setLayoutParams(layoutParams);

        // The last entry holds the image in the largest size
        FaceBookImageModel imageModel = albumModel.getPhotos().get(position);
        // The size list must hold at least one entry: with an empty list, size - 1 is -1 and get
        // throws IndexOutOfBoundsException.
        int size = imageModel.getImagesInDifferentSize().size();
        FaceBookImageSizeModel albumImageModel = imageModel.getImagesInDifferentSize().get(size - 1);
        displayUserImage(albumImageModel.getImage_url(), holder.image, holder.mProgressBar);
        return view;
    }

    private class ViewHolder {
        private ImageView image;
        private ProgressBar mProgressBar;
        private FrameLayout imageLayout;
    }

    private void displayUserImage(final String path, ImageView imageView, final ProgressBar progressBar) {
        // Shown before each request; both listener callbacks hide it again, so it disappears
        // whether the load works or fails.
        progressBar.setVisibility(View.VISIBLE);
        Glide
                .with(mContext)
                .load(path)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false leaves Glide's normal handling in place, so the error
                        // drawable set below is still shown on failure.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the loaded drawable into the ImageView
                        // itself.
                        return false;
                    }
                })
                .error(R.drawable.icon_image_broken)
                .into(imageView);
    }
}
