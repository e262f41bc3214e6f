/*
 * Spinner that also reports a selection when setSelection is given the position already selected,
 * a case the standard item-selected listener skips.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class ReselectableSpinner extends Spinner 
{
	AdapterView.OnItemSelectedListener listener;

	public ReselectableSpinner(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) 
	{
		super.setSelection(position);

		// Runs after super so the new position is already applied; parent, view and id are passed
		// as null, null and 0, so handlers may rely only on position.
		if (listener != null)
			listener.onItemSelected(null, null, position, 0);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) 
	{
		this.listener = listener;
	}
}
