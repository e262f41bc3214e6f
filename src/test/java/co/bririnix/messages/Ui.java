package co.bririnix.messages;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import co.bririnix.Host;
import co.bririnix.R;
import co.bririnix.activities.MainActivity;

/** Finding what the user sees and taps on the main screen. */
final class Ui {
    private Ui() {
    }

    /** A frame's time passes on the main thread: pending layouts and redraws are done, as on a device. */
    static void frame() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
    }

    /** The texts the user sees now (after a frame). */
    static List<String> screen(Host host) {
        frame();
        return host.texts();
    }

    /** The views shown on the activity's windows (dialogs and popups included), in screen order, after a frame. */
    static List<View> shown(Activity activity) {
        frame();
        List<View> out = new ArrayList<>();
        for (View root : Host.rootViews()) {
            if (root.getContext() == activity || root == activity.getWindow().getDecorView()
                    || root.getContext() instanceof android.content.ContextWrapper
                    && ((android.content.ContextWrapper) root.getContext()).getBaseContext() == activity) {
                collect(root, out);
            }
        }
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first shown view of that class. */
    static <T extends View> T first(Activity activity, Class<T> type) {
        for (View v : shown(activity)) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The first shown text view whose text starts with this text. */
    static TextView text(Activity activity, String text) {
        for (View v : shown(activity)) {
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }

    static void tap(Host host, View v) {
        v.performClick();
        host.settle();
        frame();
    }

    static void tab(Host host, MainActivity main, int position) {
        main.getNavigatorTab().getTabAt(position).select();
        host.settle();
        frame();
    }

    /** Taps the row of a list that shows this text (once the list has laid it out). */
    static void row(Host host, RecyclerView list, String text) {
        View[] found = new View[1];
        host.until("a row \"" + text + "\"", () -> (found[0] = rowOf(host, list, text)) != null);
        tap(host, found[0]);
    }

    private static View rowOf(Host host, RecyclerView list, String text) {
        for (View v : shown((Activity) host.top())) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && isIn(v, list)) {
                for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() == list) {
                        return row;
                    }
                }
            }
        }
        return null;
    }

    static boolean isIn(View v, View parent) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == parent) {
                return true;
            }
        }
        return false;
    }

    /** The unread count a navigator tab shows, "" when none. */
    static String badge(MainActivity main, int position) {
        TextView count = main.getNavigatorTab().getTabAt(position).getCustomView().findViewById(R.id.tab_unread_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Types the text key by key, as a keyboard does (a longer insert at once is a paste, which the chat screens filter). */
    static void type(Host host, android.widget.EditText input, String text) {
        for (char c : text.toCharArray()) {
            input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        }
        host.settle();
    }

    /** Picks this entry of the drop-down list or dialog list that is open over the activity. */
    static void choose(Host host, Activity activity, String text) {
        for (View root : Host.rootViews()) {
            if (root == activity.getWindow().getDecorView()) {
                continue;
            }
            List<View> views = new ArrayList<>();
            collect(root, views);
            for (View v : views) {
                if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)
                        && v.getParent() instanceof android.widget.AbsListView) {
                    android.widget.AbsListView list = (android.widget.AbsListView) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    host.settle();
                    return;
                }
            }
        }
        throw new AssertionError("no list entry \"" + text + "\" open");
    }

    /** A finger drag over the view from one point to another, quick enough to fling. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 5 * i, android.view.MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 20, fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 105, android.view.MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Lets frames of the screen be drawn, 16 ms apart (scrolls and view animations advance as they are drawn). */
    static void frames(Host host, Activity activity, int count) {
        try {
            View decor = activity.getWindow().getDecorView();
            java.lang.reflect.Field info = View.class.getDeclaredField("mAttachInfo");
            info.setAccessible(true);
            java.lang.reflect.Field drawingTime = info.getType().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            android.graphics.Canvas canvas = new android.graphics.Canvas(
                    android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
            for (int i = 0; i < count; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
                drawingTime.setLong(info.get(decor), android.os.SystemClock.uptimeMillis());
                decor.draw(canvas);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        host.settle();
    }
}
