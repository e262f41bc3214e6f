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
    private final Map<Intent, Activity> externalRequesters = new HashMap<>();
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
        System.clearProperty("bririnix.facebook.declined");
        System.clearProperty("bririnix.facebook.error");
        if (backend == null) {
            backend = BackendServer.start(quietPort(), DATA);
            backendPort = backend.getPort();
            chat = ChatServer.start(0, backend);
            System.setProperty("bririnix.api.root", backend.getApiRoot());
            System.setProperty("bririnix.chat.url", chat.getUrl());
            snapshotStatics();
        } else {
            chat.stop();
            backend.stop();
            backend = rebind(() -> BackendServer.start(backendPort, DATA));
            // A new port: the old one may still be held by the connections the chat server closed.
            chat = ChatServer.start(0, backend);
            System.setProperty("bririnix.chat.url", chat.getUrl());
            resetStatics();
            forgetLibrarySingletons();
        }
        current = new Host();
        return current;
    }

    /**
     * The port a server had may stay taken for a moment after it stopped (a connection of the last test's app that
     * got it as its own port), so binding it again is tried for a few seconds.
     */
    private static <T> T rebind(java.util.concurrent.Callable<T> start) throws Exception {
        for (int attempt = 0; ; attempt++) {
            try {
                return start.call();
            } catch (java.net.BindException e) {
                if (attempt == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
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
                // Each test has its own Application, which sets its static handle itself.
                if (!(f.get(null) instanceof Application)) {
                    initialStatics.put(f, f.get(null));
                }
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
                    if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                        while (stack.size() > i + 1) {
                            finish(stack.get(stack.size() - 1));
                        }
                        ActivityController<? extends Activity> found = stack.get(i);
                        if (found.get().isResumed()) {
                            found.pause();
                        }
                        found.newIntent(intent);
                        found.restart().resume();
                        return found.get();
                    }
                }
            }
            if (!stack.isEmpty() && top().getClass() == cls && !top().isFinishing() && singleTop(intent)) {
                // as Android does for a singleTop activity already on top: the new intent goes to it
                ActivityController<? extends Activity> found = stack.get(stack.size() - 1);
                found.pause().newIntent(intent).resume();
                return found.get();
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

    private static boolean singleTop(Intent intent) {
        try {
            return (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || app().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0).launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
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
                if (requester != null) {
                    externalRequesters.put(started, requester);
                }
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
                    stack.get(stack.size() - 1).restart().resume();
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

    /** Robolectric keeps one list of the starts for a result of all activities: the one on top asked. */
    private Activity requesterOf(Intent started) {
        if (stack.isEmpty()) {
            return null;
        }
        ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent == started) {
            shadowOf(top()).getNextStartedActivityForResult();
            return top();
        }
        return null;
    }

    private void runService(Intent intent) {
        if (intent.getComponent() == null) {
            return; // a binding to another app's service (Google Play's billing), answered by HostApplication
        }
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
        Activity requester = externalRequesters.remove(external);
        if (requester != null) {
            shadowOf(requester).receiveResult(external, resultCode, data);
            settle();
            return;
        }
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
            if (step() || backend.requests().size() != requests || httpBusy()) {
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

    /** The first shown view under root whose text is text, or null. */
    public static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees under this view, in screen order; none for no view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v != null) {
            collect(v, out);
        }
        return out;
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

    /** The app's statics as at class load; the application of this test stands where the first test's was. */
    private static void resetStatics() throws ReflectiveOperationException {
        for (Map.Entry<Field, Object> e : initialStatics.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        co.bririnix.configs.ChatConfig.SERVER_URL = chat.getUrl();
        // FileProvider keeps the roots (files dir...) of the first application it served.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The process dies and the app starts again from the launcher: the activities are gone, the statics are as at
     * class load and the application is created anew; the app's files, disk cache and preferences and the servers
     * are kept.
     */
    public Activity restart() throws Exception {
        while (!stack.isEmpty()) {
            finish(stack.get(stack.size() - 1));
        }
        while (shadowOf(app()).getNextStartedActivity() != null || shadowOf(app()).getNextStartedService() != null) {
            // what the dead process had asked for is dropped
        }
        pendingResults.clear();
        externalRequesters.clear();
        resetStatics();
        app().unregisterActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) app());
        app().onCreate();
        ((AppApplication) app()).setPaused(false);
        return launch();
    }

    /** Another app on the device that answers these intents (a gallery, a browser...). */
    public static void install(String packageName, Intent... answered) {
        for (Intent intent : answered) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = packageName;
            info.activityInfo.name = packageName + ".Main";
            shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    /** True while one of the app's HTTP requests waits for its answer. */
    private static boolean httpBusy() {
        try {
            Field client = co.bririnix.apis.https.LolaRestClient.class.getDeclaredField("mClient");
            client.setAccessible(true);
            Object pool = ((com.loopj.android.http.AsyncHttpClient) client.get(null)).getThreadPool();
            return pool instanceof java.util.concurrent.ThreadPoolExecutor
                    && ((java.util.concurrent.ThreadPoolExecutor) pool).getActiveCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the activities an earlier test left open, so that their windows and receivers do not act in the next
     * test; what fails in their teardown is of no concern any more.
     */
    private void close() {
        while (!stack.isEmpty()) {
            try {
                finish(stack.get(stack.size() - 1));
            } catch (RuntimeException e) {
                // the activity was removed from the stack before its teardown
            }
        }
    }

    /**
     * A free port below the range the system gives outgoing connections (32768 and up), so that none of those can
     * hold it while the backend starts again on it.
     */
    private static int quietPort() {
        for (int port = 20000 + new java.util.Random().nextInt(10000); ; port = 20000 + (port - 19999) % 10000) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket(port, 1, java.net.InetAddress.getLoopbackAddress())) {
                return port;
            } catch (java.io.IOException busy) {
                // taken: the next one
            }
        }
    }

    /**
     * The libraries' own singletons (LocalBroadcastManager, EventBus) would still hand events to the receivers and
     * subscribers of the previous test's activities.
     */
    private static void forgetLibrarySingletons() throws ReflectiveOperationException {
        Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Lets this much time pass on the main thread's clock, so delayed posts run, then settles. */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }
}
