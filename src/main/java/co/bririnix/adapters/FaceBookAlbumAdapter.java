/*
 * Shows photo albums as rows with a cover image, title and photo count, sizing each row's photo
 * area from the screen width. The constructor first strips albums that have no photos from the
 * list it is given, so the rows cover only non-empty albums unless the list changes later. getView
 * inflates item_facebook_album once per recycled view, caches its children in a ViewHolder, and
 * hands the cover URL to displayUserImage, which shows a progress bar until Glide finishes.
 */
package co.bririnix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.gui.textview.CustomTextView;
import co.bririnix.models.FaceBookAlbumModel;
import co.bririnix.models.FaceBookImageModel;
import co.bririnix.utils.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FaceBookAlbumAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list, which deleteEmptyAlbum then edits in place, so the
     * caller's list loses its empty albums too.
     */
    private List<FaceBookAlbumModel> albumList = new ArrayList<FaceBookAlbumModel>();
    private int screenWidth;
    private Context mContext;
    private LayoutInflater mInflater;

    public FaceBookAlbumAdapter(Context context, List<FaceBookAlbumModel> albumList, int screenWidth) {
        this.mContext = context;
        this.albumList = albumList;
        this.screenWidth = screenWidth;
        this.mInflater = LayoutInflater.from(context);
        // Runs before any getView call so the count and positions already exclude empty albums.
        deleteEmptyAlbum();
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        private ImageView album_cover;
        private LinearLayout photoLayout;
        private ImageView album_select;
        private CustomTextView album_title;
        private CustomTextView album_count;
        private ProgressBar mProgressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs every bound position at error level.
        Log.e(getClass(), "GetView: " + position);
        ViewHolder holder;
        if(convertView == null){
            // Inflated without a parent; the children found here are cached so reused rows skip
            // the lookups.
            convertView = mInflater.inflate(R.layout.item_facebook_album, null);
            holder = new ViewHolder();
            holder.album_cover = (ImageView) convertView.findViewById(R.id.album_cover);
            holder.album_select = (ImageView) convertView.findViewById(R.id.album_select);
            holder.album_title = (CustomTextView) convertView.findViewById(R.id.album_title);
            holder.album_count = (CustomTextView) convertView.findViewById(R.id.album_count);
            holder.mProgressBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
            holder.photoLayout = (LinearLayout) convertView.findViewById(R.id.photo_layout);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Height is reset on every bind from getImageSize, so recycled rows match the current
        // screenWidth.
        ViewGroup.LayoutParams layoutParams = holder.photoLayout.getLayoutParams();
        layoutParams.height = getImageSize();
        holder.photoLayout.setLayoutParams(layoutParams);

        // An album with no photos gets the empty-album background and is hidden below; after the
        // constructor's pruning this happens only if photos are removed later.
        if (albumList.get(position).getPhotos().size() == 0){
            holder.album_cover.setBackgroundResource(R.drawable.empty_album);
        }else{
            // cover uses the last size variant of the first photo
            FaceBookImageModel firstPhoto = albumList.get(position).getPhotos().get(0);
            // The cover uses the last entry of the first photo's size list; an empty size list
            // would throw here.
            displayUserImage(firstPhoto.getImagesInDifferentSize().get(firstPhoto.getImagesInDifferentSize().size()-1).getImage_url(), holder.album_cover, holder.mProgressBar);
        }
        holder.album_title.setText(albumList.get(position).getAlbum_name());
        holder.album_count.setText(""+albumList.get(position).getPhotos().size());
        if(albumList.get(position).getPhotos().size() == 0){
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void displayUserImage(String imageURL, ImageView imageView, final ProgressBar progressBar){
        // The bar is shown before the request and hidden in both callbacks; returning false lets
        // Glide still set the image or the broken-image drawable.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(imageURL).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model,
                                           Target<GlideDrawable> target, boolean isFromMemoryCache,
                                           boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }
        }).error(R.drawable.icon_image_broken).into(imageView);
    }

    /**
     * Removes albums with zero photos through the iterator, which keeps the loop valid while the
     * list shrinks, then logs the size of the session's album list, not this adapter's.
     */
    public void deleteEmptyAlbum(){
        for (Iterator<FaceBookAlbumModel> iterator = albumList.iterator(); iterator.hasNext();) {
            FaceBookAlbumModel value = iterator.next();
            if(value.getPhotos().size() == 0)
                iterator.remove();
        }
        int tmp = UserSession.getSession().fbAlbumList.size();
        Log.e(getClass(), "" + tmp);
    }

    /**
     * Row photo height is three thirteenths of the screen width, with integer division first.
     * Example: width 1080 gives 1080/13 = 83, times 3 = 249.
     */
    private int getImageSize(){
        int temp = screenWidth/13;
        return temp * 3;
    }
}
