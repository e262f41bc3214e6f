package co.bririnix.fragment.base;

import android.os.Bundle;
import android.view.View;

/**
 * BaseFragment for pager pages, told through setUserVisibleHint when the user first sees the page,
 * sees it again, first leaves it and leaves it again. The first-visible hook waits until the view
 * exists.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    private boolean isFirstVisible = true;
    private boolean isFirstInvisible = true;
    private boolean isPrepared = false;

    protected abstract void onFirstUserVisible();

    protected abstract void onUserVisible();

    protected abstract void onFirstUserInvisible();

    protected abstract void onUserInvisible();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isPrepared) {
            isPrepared = true;
            if (!isFirstVisible) {
                onFirstUserVisible();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false;
                if (isPrepared) {
                    onFirstUserVisible();
                }
            } else {
                onUserVisible();
            }
        } else if (isFirstInvisible) {
            isFirstInvisible = false;
            onFirstUserInvisible();
        } else {
            onUserInvisible();
        }
    }
}
