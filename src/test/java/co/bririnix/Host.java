package co.bririnix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import co.bririnix.standin.BackendServer;
import co.bririnix.standin.ChatServer;

/**
 * Plays Android's part around the app under Robolectric: starts the stand-in servers on 127.0.0.1 (once per
 * JVM, the API and chat settings pointing at them), runs the activities and services the app starts, hands
 * results back, and puts the app's static state back as it was before a test.
 */
public class Host {

    public static final Path DATA = Paths.get("stubs/server/data.json");
    private static BackendServer backend;
    private static ChatServer chat;
    private static int backendPort;
    private static final Map<Field, Object> initialStatics = new HashMap<>();
    private static Host current;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (camera, gallery, browser, SMS...), in the order they were started. */
    public final List<Intent> external = new ArrayList<>();
    private final Map<Activity, Object[]> pendingResults = new HashMap<>();
    private final java.util.Set<Object> answeredPermissions = new java.util.HashSet<>();
    /** What the user answers when the app asks for permissions. */
    public boolean allowPermissions = true;

    /** Fresh servers with the sample data and the app's statics as at class load. */
    public static Host start() throws Exception {
        if (current != null) {
            current.close();
        }
        System.clearProperty("bririnix.facebook.token");
        System.clearProperty("bririnix.facebook.userid");
        if (backend == null) {
            backend = BackendServer.start(0, DATA);
            backendPort = backend.getPort();
            chat = ChatServer.start(0, backend);
            System.setProperty("bririnix.api.root", backend.getApiRoot());
            System.setProperty("bririnix.chat.url", chat.getUrl());
            snapshotStatics();
        } else {
            chat.stop();
            backend.stop();
            backend = BackendServer.start(backendPort, DATA);
            chat = ChatServer.start(Integer.parseInt(System.getProperty("bririnix.chat.url").replaceAll(".*:", "")), backend);
            for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
                if (e.getKey().get(null) != app()) { // this test's Application, set by its onCreate
                    e.getKey().set(null, e.getValue());
                }
            }
        }
        current = new Host();
        return current;
    }

    public static BackendServer backend() {
        return backend;
    }

    private static void snapshotStatics() throws Exception {
        for (String root : new String[] {"src/main/java", "stubs/java"}) {
            try (Stream<Path> files = Files.walk(Paths.get(root))) {
                for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                    String name = Paths.get(root).relativize(p).toString().replace(File.separatorChar, '.');
                    snapshot(Class.forName(name.substring(0, name.length() - 5)));
                }
            }
        }
    }

    private static void snapshot(Class<?> c) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                initialStatics.put(f, f.get(null));
            }
        }
        for (Class<?> inner : c.getDeclaredClasses()) {
            snapshot(inner);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as the launcher would, and runs until the app settles. */
    public Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch(intent);
        settle();
        return top();
    }

    /**
     * From the launcher: Facebook sign-in with an account of the data file, then the mobile number check
     * with the code the backend issued; ends on the main screen.
     */
    public Activity signIn(String facebookToken, String facebookUserId) {
        System.setProperty("bririnix.facebook.token", facebookToken);
        System.setProperty("bririnix.facebook.userid", facebookUserId);
        launch();
        click(R.id.tv_get_started);
        click(R.id.tv_continue);
        until("the mobile number check", () -> top() instanceof co.bririnix.activities.LoginOTPActivity);
        click(R.id.otp_request);
        String mobile = ((TextView) top().findViewById(R.id.otp_mobile)).getText().toString();
        until("the code", () -> backend.lastOtp(mobile) != null);
        ((TextView) top().findViewById(R.id.otp_code)).setText(backend.lastOtp(mobile));
        click(R.id.otp_verify);
        until("the main screen", () -> top() instanceof co.bririnix.activities.MainActivity);
        settle();
        return top();
    }

    public Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) {
                    finish(stack.get(stack.size() - 1));
                }
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = 0; i < stack.size(); i++) {
                    if (stack.get(i).get().getClass() == cls) {
                        while (stack.size() > i + 1) {
                            finish(stack.get(stack.size() - 1));
                        }
                        ActivityController<? extends Activity> found = stack.get(i);
                        found.newIntent(intent);
                        found.resume();
                        return found.get();
                    }
                }
            }
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void finish(ActivityController<? extends Activity> controller) {
        stack.remove(controller);
        controller.pause().stop().destroy();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper, the started services and activities, and finished activities' results. */
    public boolean step() {
        boolean worked = false;
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            worked = true;
            runService(service);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent started;
        while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
            worked = true;
            Activity requester = requesterOf(started);
            ComponentName component = started.getComponent();
            if (component == null || !component.getPackageName().equals(app().getPackageName())
                    && !component.getClassName().startsWith("eu.janmuller")) {
                external.add(started);
                continue;
            }
            Activity child = launch(started);
            if (requester != null) {
                pendingResults.put(child, new Object[] {requester, started});
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
            if (asked != null && answeredPermissions.add(asked)) {
                worked = true;
                int[] results = new int[asked.requestedPermissions.length];
                if (allowPermissions) {
                    shadowOf(app()).grantPermissions(asked.requestedPermissions);
                } else {
                    java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
                }
                c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            if (a.isFinishing() || a.isDestroyed()) {
                worked = true;
                boolean wasTop = c == stack.get(stack.size() - 1);
                finish(c);
                Object[] pending = pendingResults.remove(a);
                ShadowActivity shadow = shadowOf(a);
                if (pending != null && stack.contains(controllerOf((Activity) pending[0]))) {
                    shadowOf((Activity) pending[0]).receiveResult((Intent) pending[1], shadow.getResultCode(),
                            shadow.getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).start().resume();
                }
            }
        }
        return worked;
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == a) {
                return c;
            }
        }
        return null;
    }

    private Activity requesterOf(Intent started) {
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.IntentForResult forResult = shadowOf(c.get()).peekNextStartedActivityForResult();
            if (forResult != null && forResult.intent == started) {
                shadowOf(c.get()).getNextStartedActivityForResult();
                return c.get();
            }
        }
        return null;
    }

    private void runService(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(cls)) {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.IntentService> service = (Class<? extends android.app.IntentService>) cls;
                Robolectric.buildIntentService(service, intent).create().startCommand(0, 1);
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Answers an intent that went to another app (camera, gallery...) as that app would. */
    public void reply(Intent external, int resultCode, Intent data) {
        for (ActivityController<? extends Activity> c : stack) {
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(c.get()).getNextStartedActivityForResult()) != null) {
                if (forResult.intent == external) {
                    shadowOf(c.get()).receiveResult(external, resultCode, data);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no activity waits for " + external);
    }

    /** Runs until nothing is left to do and the network has been quiet for a moment. */
    public void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        int requests = backend.requests().size();
        while (System.currentTimeMillis() < end) {
            if (step() || backend.requests().size() != requests) {
                requests = backend.requests().size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            sleep();
        }
    }

    /** Runs until the condition holds (or fails after 20 s). */
    public void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + texts());
            }
            step();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void click(int id) {
        View v = top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + top());
        }
        v.performClick();
        settle();
    }

    /** The texts a user sees on the top activity's windows (dialogs included), in screen order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : rootViews()) {
            Context c = root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == top() || root == top().getWindow().getDecorView()) {
                collect(root, out);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public static List<View> rootViews() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Destroys the activities still running (a test's last screens), so none of them gets the next test's events. */
    public void close() {
        while (!stack.isEmpty()) {
            finish(stack.get(stack.size() - 1));
        }
    }
}
