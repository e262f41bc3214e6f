/*
 * Holds a list row's image and username views and reports taps on the whole row to an optional
 * listener, along with the row's adapter position.
 */
package co.bririnix.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.bririnix.R;
import co.bririnix.listeners.OnRecyclerViewItemClickListener;

public class CommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView imageView;
    public TextView textView;
    private OnRecyclerViewItemClickListener mOnItemClickListener;

    public CommonViewHolder(View itemView, OnRecyclerViewItemClickListener onItemClickListener) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        textView = (TextView) itemView.findViewById(R.id.tv_username);
        mOnItemClickListener = onItemClickListener;
        // Registering on the root view sends a tap anywhere in the row to onClick.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A null listener makes taps a no-op.
        if (mOnItemClickListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter is being
            // updated, so the listener can receive -1.
            mOnItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
