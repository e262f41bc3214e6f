/*
 * Shows one tutorial image chosen by a page position and an optional localization string, both
 * carried in the fragment arguments. A factory method packs them into a Bundle, onCreate reads
 * them back into fields through initModels, and onCreateView inflates the layout and lets
 * initViews pick the drawable and set it. initModels must run before initViews, and the lifecycle
 * order of onCreate before onCreateView provides that.
 */
package co.bririnix.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.bririnix.R;

public class ImageFragment extends Fragment {

    private ImageView mImageView;
    private int mPosition;
    private String localization;

    public static ImageFragment newInstance(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Same as the single-argument factory, but also stores the localization key, which picks the
     * image set in initViews.
     */
    public static ImageFragment newInstance(int position, String localization) {
        ImageFragment fragment = new ImageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("localization", localization);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModels();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        initViews(view);
        return view;
    }

    protected void initModels() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when the key is absent, so arguments without a position show the
            // first image.
            mPosition = bundle.getInt("position");
            // Arguments built by the single-argument factory have no localization key, so this is
            // null there and the default image set is used.
            localization = bundle.getString("localization");
        }
    }

    protected void initViews(View view) {
        mImageView = (ImageView) view.findViewById(R.id.image_view);
        // Default for positions outside 0 to 3, in both branches. For example, position 5 with the
        // Australian localization matches no case, so tutorial_image1 is shown rather than an
        // Australian image.
        int resourceId = R.drawable.tutorial_image1;

        // Any other localization, like a null or empty one, uses the default image set.
        if ("localization_australia".equals(localization)) {
            // Only the Australian localization has its own tutorial images
            switch (localization) {
                case "localization_australia":
                    switch (mPosition) {
                        case 0:
                            resourceId = R.drawable.tutorial_au_image1;
                            break;
                        case 1:
                            resourceId = R.drawable.tutorial_au_image2;
                            break;
                        case 2:
                            resourceId = R.drawable.tutorial_au_image3;
                            break;
                        case 3:
                            resourceId = R.drawable.tutorial_au_image4;
                            break;
                    }
                    break;
            }
        } else {
            switch (mPosition) {
                case 0:
                    resourceId = R.drawable.tutorial_image1;
                    break;
                case 1:
                    resourceId = R.drawable.tutorial_image2;
                    break;
                case 2:
                    resourceId = R.drawable.tutorial_image3;
                    break;
                case 3:
                    resourceId = R.drawable.tutorial_image4;
                    break;
            }
        }
        mImageView.setImageResource(resourceId);
    }
}
