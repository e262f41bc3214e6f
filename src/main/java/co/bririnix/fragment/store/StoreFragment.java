/*
 * Shows the store's products as pages of a ViewPager, one card for each product flagged for the
 * store. Creating the view registers on EventBus, copies the products from UserSession and posts a
 * message to the handler, which rebuilds the pager. A later refreshproduct event repeats that copy
 * and rebuild, and upgrades_pager_to_the_end jumps to the last page.
 */
package co.bririnix.fragment.store;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.adapters.ProductPagerAdapter;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.models.ProductEntity;
import co.bririnix.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoreFragment extends Fragment implements View.OnClickListener {

    private Handler handler;

    private List<ProductEntity> products = new ArrayList<ProductEntity>();

    private ViewPager productPager;
    private ProductPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Page fragments handed to the pager adapter. The list is cleared and refilled on each
     * rebuild.
     */
    private List<Fragment> upgradeCards = new ArrayList<>();
    private final int REFRESH_VIEW = 0x01;
    /**
     * Last selected page, restored after a rebuild when the new pager still has enough pages.
     */
    private int pagerIndex = 0;

    private final String SUBSCRIPTION = "Subscription";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void initHandler() {
        // The handler is bound to the thread that calls initHandler, here the main thread from
        // onCreateView, so initPager runs there too.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case REFRESH_VIEW:
                        initPager();
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_data_change");
    }

    @Override
    public void onPause() {
        Log.e(getClass(), "Store Fragment Pause");
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Registering before the post lets this fragment receive the event too, but getproduct
        // matches neither case in onEventMainThread, so it is ignored here.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post("getproduct");
        View v = inflater.inflate(R.layout.fragment_store, container, false);
        initViews(v);
        // initHandler must run before initModels, because getProduct sends to handler, which would
        // otherwise still be null.
        initHandler();
        initModels();
        return v;
    }

    @Override
    public void onDestroyView() {
        Log.e(getClass(), "Store Fragment Quit");
        super.onDestroyView();
        // Unregisters along with the view, so events no longer reach a fragment whose pager is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if (event.equals("refreshproduct")) {
            getProduct();
        } else if (event.equals("upgrades_pager_to_the_end")) {
            productPager.setCurrentItem(pagerAdapter.getCount() - 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public void initPager() {
        upgradeCards.clear();

        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).isShowInStore()) {
                // Subscription products get a SubscriptionFragment. Every other type gets a
                // ProductFragment with showInHome left false. Products not flagged for the store
                // get no page.
                if (products.get(i).getType().equals(SUBSCRIPTION)) {
                    upgradeCards.add(new SubscriptionFragment());
                } else {
                    upgradeCards.add(ProductFragment.getInstance(products.get(i)));
                }
            }
        }
        pagerAdapter = new ProductPagerAdapter(getChildFragmentManager(), upgradeCards);
        // Keeps two pages on each side alive and puts 20 pixels between pages.
        productPager.setOffscreenPageLimit(2);
        productPager.setPageMargin(20);

        productPager.setAdapter(pagerAdapter);
        // Removes the listener from the previous rebuild so only one listener updates pagerIndex.
        if (pageChangeListener != null) {
            productPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                pagerIndex = i;
                Log.e(getClass(), "onPageSelected " + i);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e(getClass(), "onPageScrollStateChanged " + state);
            }
        };
        productPager.addOnPageChangeListener(pageChangeListener);

        // Example: with pagerIndex 3 and three cards after a refresh, 3 is not below the count, so
        // the old position is not restored.
        if (pagerAdapter != null && pagerAdapter.getCount() > pagerIndex) {
            productPager.setCurrentItem(pagerIndex);
        }
    }

    protected void initModels() {
        getProduct();
    }

    protected void initViews(View view) {
        productPager = (ViewPager) view.findViewById(R.id.upgrades_pager);
    }

    public void getProduct() {
        products.clear();
        DialogUtils.hideProgressLoading();

        // Card order follows the iteration order of the session's product map. Each value is cast
        // to ProductEntity.
        for (Map.Entry entry : UserSession.getSession().getProducts().entrySet()) {
            products.add((ProductEntity) entry.getValue());
        }

        // The pager is rebuilt later, when the handler takes this message from its queue, not
        // during this call.
        handler.sendEmptyMessage(REFRESH_VIEW);
    }
}
