/*
 * Provides one tab of a navigation bar: an icon, a title shown only while the tab is selected, and
 * an unread badge shown only for positive counts. Only the (Context, int, String) constructor
 * inflates navigator_tab_view and runs initViews. The other constructors leave every child view
 * null, so select, deSelect and setNotificationNumber can only be used on tabs built with the
 * first constructor.
 */
package co.bririnix.gui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.bririnix.R;
import co.bririnix.gui.textview.CustomTextView;

import com.bumptech.glide.Glide;

public class NavigatorTabView extends FrameLayout{
    private String label ;
    private int imageResource;
    private Context context;
    private LayoutInflater mInflater;
    private ImageView imageView;
    private CustomTextView tabTitleText;
    private CustomTextView notificationNumberText;
    private  View unReadView;

    public NavigatorTabView(Context context, int imageResource, String label) {
        super(context);
        this.context = context;
        this.imageResource=imageResource;
        this.label=label;
        mInflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent and then attached by addView in initViews.
        View view = mInflater.inflate(R.layout.navigator_tab_view, null);
        initViews(view);
    }
    public NavigatorTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigatorTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void select(){
        tabTitleText.setText(label);
        tabTitleText.setVisibility(View.VISIBLE);
    }
    public void deSelect(){
        tabTitleText.setVisibility(View.GONE);
    }
    /**
     * Both the title and the badge start hidden. The title appears only through select, and the
     * badge only through setNotificationNumber.
     */
    private void initViews(View view){
        imageView = (ImageView)view.findViewById(R.id.tab_img);
        tabTitleText = (CustomTextView) view.findViewById(R.id.tab_title);
        notificationNumberText = (CustomTextView) view.findViewById(R.id.tab_unread_count);
        unReadView=view.findViewById(R.id.tab_unread_view);
        unReadView.setVisibility(GONE);
        tabTitleText.setVisibility(View.GONE);
        // The icon is loaded by Glide from the resource id given to the constructor. If loading
        // fails, the broken-image drawable is shown instead.
        Glide.with(context)
                .load(Integer.valueOf(imageResource))
                .error(R.drawable.icon_image_broken)
                .into(imageView);

        this.addView(view);
    }
    /**
     * A count of zero or less hides both the number and the unread marker, so negative values
     * behave like zero.
     */
    public void setNotificationNumber(int count){
        if(count>0){
            notificationNumberText.setText(count + "");
            notificationNumberText.setVisibility(VISIBLE);
            unReadView.setVisibility(VISIBLE);
        }
        else{
            notificationNumberText.setVisibility(GONE);
            unReadView.setVisibility(GONE);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
