/*
 * Reports a click on a list item's view along with its position.
 */
package co.bririnix.listeners;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
	public void onItemClick(View view, int position);
}
