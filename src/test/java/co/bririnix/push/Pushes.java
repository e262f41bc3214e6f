package co.bririnix.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.bririnix.Host;
import co.bririnix.R;

/** The host's part around pushes: GCM delivering a payload, the user leaving and coming back, tapping a notification. */
final class Pushes {

    private Pushes() {
    }

    /** GCM's broadcast: the payload's key/value pairs as extras of an intent to the app's GCMIntentService. */
    static void push(Host host, String... payload) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(Host.app(), "co.bririnix.GCMIntentService");
        for (int i = 0; i < payload.length; i += 2) {
            intent.putExtra(payload[i], payload[i + 1]);
        }
        Host.app().startService(intent);
        host.settle();
    }

    /** Home button: the top activity is paused and stopped, no activity of the app is visible. */
    static void background(Host host) {
        host.stack.get(host.stack.size() - 1).pause().stop();
        host.settle();
    }

    /** Back from the launcher or recent apps: the top activity is restarted and resumed. */
    static void foreground(Host host) {
        host.stack.get(host.stack.size() - 1).restart().resume();
        host.settle();
    }

    /** The posted notification that shows this text, or null. */
    static Notification notification(String text) {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return n;
            }
        }
        return null;
    }

    static int notificationCount() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().size();
    }

    /** Taps the notification that shows this text: its intent is started as the system would. */
    static void tap(Host host, String text) {
        Notification n = notification(text);
        if (n == null) {
            throw new AssertionError("no notification " + text);
        }
        host.launch(shadowOf(n.contentIntent).getSavedIntent());
        host.settle();
    }

    /** Clicks the shown view (dialogs included) with this text. */
    static void clickText(Host host, String text) {
        for (View root : Host.rootViews()) {
            View found = Host.withText(root, text);
            if (found != null && found.isShown()) {
                found.performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text + ": " + host.texts());
    }

    /** The screen MainActivity shows in its content frame. */
    static Fragment content(Host host) {
        return ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
