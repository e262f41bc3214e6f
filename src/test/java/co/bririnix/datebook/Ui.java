package co.bririnix.datebook;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;

/** What a user does on the datebook screens: find, read and tap views in the top activity's windows. */
final class Ui {

    private Ui() {
    }

    /** Signs in from the launcher and opens the datebook from the bottom navigator. */
    static MainActivity datebook(Host host, String facebookToken, String facebookUserId) {
        MainActivity main = (MainActivity) host.signIn(facebookToken, facebookUserId);
        main.setSelectedNavigator(3);
        host.settle();
        return main;
    }

    /** The texts of one datebook page (0 meet-up, 1 pending, 2 upcoming, 3 feedback), joined by "|". */
    static String page(Host host, int index) {
        return String.join("|", Host.texts(pageView(host, index)));
    }

    /** Taps a text on one datebook page. */
    static void tapOnPage(Host host, int index, String text) {
        View found = find(pageView(host, index), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
        if (found == null) {
            throw new AssertionError("no \"" + text + "\" on page " + index + ": " + page(host, index));
        }
        press(found);
        host.settle();
    }

    private static View pageView(Host host, int index) {
        ViewPager pager = (ViewPager) byId(host, R.id.datebook_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static View byText(Host host, String text) {
        return find(host, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), "\"" + text + "\"");
    }

    static View byId(Host host, int id) {
        return find(host, v -> v.getId() == id, Host.app().getResources().getResourceEntryName(id));
    }

    /** Taps the text: a list row through its list, otherwise the nearest clickable view that holds it. */
    static void tap(Host host, String text) {
        press(byText(host, text));
        host.settle();
    }

    static void tap(Host host, int id) {
        press(byId(host, id));
        host.settle();
    }

    /** Taps the row at this position of the list or grid with this id. */
    static void pick(Host host, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) byId(host, listId);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        host.settle();
    }

    static void type(Host host, int id, String text) {
        ((TextView) byId(host, id)).setText(text);
        host.settle();
    }

    /** Turns the open date-time dialog's pickers to this time, down to 00 or 30 minutes, and taps OK; returns that time. */
    static long chooseTime(Host host, long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.MINUTE, c.get(Calendar.MINUTE) < 30 ? 0 : 30);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        ((DatePicker) byId(host, R.id.datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = (TimePicker) byId(host, R.id.timePicker);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        time.setHour((hour + 1) % 24);
        time.setHour(hour);
        // The dialog shows the minutes as two values, 00 and 30.
        time.setMinute(c.get(Calendar.MINUTE) / 30);
        tap(host, R.id.dialog_ok);
        return c.getTimeInMillis();
    }

    /** A time of the day after tomorrow (local time), at this hour and minute. */
    static long inTwoDays(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String string(int id, Object... args) {
        return Host.app().getString(id, args);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void press(View v) {
        for (View child = v; child != null; ) {
            ViewParent parent = child.getParent();
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            child = parent instanceof View ? (View) parent : null;
        }
        v.performClick();
    }

    /** Searches the top activity's windows, newest (dialogs) first. */
    private static View find(Host host, Predicate<View> p, String what) {
        List<View> roots = Host.rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View root = roots.get(i);
            Context c = root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            boolean onTop = c == host.top() || root == host.top().getWindow().getDecorView();
            View found = root.isShown() && onTop ? find(root, p) : null;
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + what + " on screen: " + host.texts());
    }

    private static View find(View v, Predicate<View> p) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
