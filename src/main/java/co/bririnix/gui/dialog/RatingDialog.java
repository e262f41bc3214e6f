/*
 * Dialog asking for a star rating: the yes button passes a whole-number rating to onClickYesBtn
 * and closes the dialog, and the no button just closes it.
 */
package co.bririnix.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import co.bririnix.R;

public class RatingDialog extends Dialog{
	public interface onClickYesBtn{
		void Yes(Dialog dialog, float rating);
	}
	private final Context context;
	private TextView yesBtn;
	private TextView noBtn;
	private RatingBar bar;
	private final onClickYesBtn yesListener;

	public RatingDialog(Context context,
						onClickYesBtn yesListener) {
		super(context, R.style.dialog);
		
		this.context = context;
		this.yesListener = yesListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		this.setContentView(R.layout.dialog_rating);
		
		yesBtn = (TextView) this.findViewById(R.id.right_text);
		noBtn = (TextView) this.findViewById(R.id.left_text);
		bar = (RatingBar) findViewById(R.id.ratingBar);
		yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The rating is truncated, so 0.5 counts as 0 and 3.5 as 3; a zero shows a toast
				// and keeps the dialog open.
				int rating = (int) bar.getRating();
				if(rating == 0){
					Toast.makeText(context,context.getString(R.string.rating_is_null),Toast.LENGTH_SHORT).show();
				}else{
					// The int widens back to float, so listeners always receive a whole number.
					yesListener.Yes(RatingDialog.this,rating);
					dismiss();
				}
			}
		});
		
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RatingDialog.this.dismiss();
			}
		});
	}
}
