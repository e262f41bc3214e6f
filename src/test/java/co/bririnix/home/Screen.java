package co.bririnix.home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.fragment.home.CardClockFragment;
import co.bririnix.fragment.home.CardProfileQuestionsFragment;
import co.bririnix.fragment.home.HomeCardFragment;

/** What the user sees and taps on the main screen, for the home tab's tests. */
final class Screen {

    private Screen() {
    }

    /** The shown fragment of this class, searched through all fragment managers of the top activity. */
    static <T extends Fragment> T find(Host host, Class<T> type) {
        return find(((FragmentActivity) host.top()).getSupportFragmentManager(), type);
    }

    /** The last one added wins: a page restored with its parent comes before the page its adapter shows. */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        T found = null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.getView() != null) {
                found = type.cast(f);
            }
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            found = inner != null ? inner : found;
        }
        return found;
    }

    static <T extends Fragment> T waitFor(Host host, Class<T> type) {
        host.until(type.getSimpleName(), () -> find(host, type) != null);
        return find(host, type);
    }

    /** The card deck of the home tab. */
    static ViewPager deck(Host host) {
        return waitFor(host, HomeCardFragment.class).getView().findViewById(R.id.pager);
    }

    /** Turns the deck to card i and returns that card. */
    static Fragment card(Host host, int i) {
        ViewPager deck = deck(host);
        if (deck.getCurrentItem() != i) {
            deck.setCurrentItem(i);
            host.settle();
        }
        Fragment card = ((androidx.fragment.app.FragmentStatePagerAdapter) deck.getAdapter()).getItem(i);
        host.until("card " + i, () -> card.getView() != null);
        return card;
    }

    /** Title and class of every card, in deck order. */
    static List<String> cards(Host host) {
        ViewPager deck = deck(host);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < deck.getAdapter().getCount(); i++) {
            Fragment card = card(host, i);
            List<String> texts = Host.texts(card.getView());
            out.add(card.getClass().getSimpleName() + (texts.isEmpty() || card instanceof CardClockFragment || card instanceof CardProfileQuestionsFragment ? "" : ":" + texts.get(0)));
        }
        return out;
    }

    static void tap(Host host, View v) {
        assertNotNull(v);
        v.performClick();
        host.settle();
    }

    /** Taps the visible text on the topmost window (a dialog before the screen under it). */
    static void tap(Host host, String text) {
        List<View> roots = Host.rootViews();
        Collections.reverse(roots);
        for (View root : roots) {
            View found = Host.withText(root, text);
            if (found != null) {
                tap(host, found);
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + host.texts());
    }

    /**
     * Taps the "..." of a card or profile and picks an entry of its menu, as the drop-down's item click does
     * (Spinner.setSelection). Robolectric's windows never count as seen, so the drop-down itself closes at the
     * next layout (the card's clock ticks every second) before an item could be tapped.
     */
    static void menu(Host host, View page, String entry) {
        Spinner menu = page.findViewById(R.id.ellipsis_spinner);
        page.findViewById(R.id.layout_ellipsis).performClick();
        for (int i = 0; i < menu.getCount(); i++) {
            if (entry.equals(menu.getItemAtPosition(i))) {
                menu.setSelection(i);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no \"" + entry + "\" in the menu");
    }

    /** Taps tab i of the TabLayout with this id (the bottom bar: R.id.tap_navigator, the home tab's: R.id.tabLayout). */
    static void tab(Host host, int tabLayout, int i) {
        tap(host, ((ViewGroup) ((ViewGroup) host.top().findViewById(tabLayout)).getChildAt(0)).getChildAt(i));
    }

    /** Runs until the condition holds, the app's delayed work coming due meanwhile. */
    static void untilLater(Host host, String what, BooleanSupplier condition) {
        host.until(what, () -> {
            boolean done = condition.getAsBoolean();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done;
        });
    }

    /** Time passes for the user: the app's delayed work (delayed posts, animations) comes due. */
    static void later(Host host, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.settle();
    }

    /** The back key; the app ignores a second press within half a second. */
    static void back(Host host) throws InterruptedException {
        Thread.sleep(510);
        host.top().onBackPressed();
        host.settle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<String> requests(String start) {
        List<String> out = new ArrayList<>();
        for (String r : Host.backend().requests()) {
            if (r.startsWith(start)) {
                out.add(r);
            }
        }
        return out;
    }
}
