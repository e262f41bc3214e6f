package co.bririnix.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import co.bririnix.Host;
import co.bririnix.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** What the profile tests do on the screen: taps on the app's windows (dialogs included), picks in spinners. */
final class Screen {

    private Screen() {
    }

    /** Signed in, then the header's profile button and its "Edit profile". */
    static Host editProfile(String facebookToken, String facebookUserId) throws Exception {
        Host host = Host.start();
        host.signIn(facebookToken, facebookUserId);
        host.click(R.id.header_profile);
        host.click(R.id.edit_profile);
        return host;
    }

    /** The views with this id under root, in screen order. */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** The view with this id on the topmost window that has one (a dialog before the activity). */
    @SuppressWarnings("unchecked")
    static <T extends View> T onTop(int id) {
        List<View> roots = Host.rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = all(roots.get(i), id);
            if (!found.isEmpty()) {
                return (T) found.get(0);
            }
        }
        throw new AssertionError("no view " + Host.app().getResources().getResourceEntryName(id));
    }

    static void tapOnTop(Host host, int id) {
        onTop(id).performClick();
        host.settle();
    }

    static void type(int id, String text) {
        ((TextView) onTop(id)).setText(text);
    }

    /**
     * Picks the entry with this label, as the user would in the drop-down: the spinner tells its listener at its
     * next layout (Robolectric's setSelection(int) would also tell it at once, a second time).
     */
    static void pick(Host host, AdapterView<?> spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                ((android.widget.Spinner) spinner).setSelection(i, false);
                host.settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the spinner");
    }

    static void pick(Host host, int spinnerId, String label) {
        pick(host, (AdapterView<?>) onTop(spinnerId), label);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static JsonObject profile(String id) {
        return Host.backend().data().getAsJsonObject("profiles").getAsJsonObject(id);
    }

    /** What the app sent the backend of this kind (Store.record), oldest first. */
    static JsonArray received(String kind) {
        JsonObject received = Host.backend().data().getAsJsonObject("received");
        return received == null || !received.has(kind) ? new JsonArray() : received.getAsJsonArray(kind);
    }

    static int backgroundOf(int id) {
        return org.robolectric.Shadows.shadowOf(onTop(id).getBackground()).getCreatedFromResId();
    }
}
