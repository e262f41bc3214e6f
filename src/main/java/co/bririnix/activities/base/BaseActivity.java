package co.bririnix.activities.base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the stand-alone screens (photo upload, Facebook pickers, crash, splash). Subclasses set
 * their own content view and may change window features after super.onCreate.
 */
public class BaseActivity extends FragmentActivity {
}
