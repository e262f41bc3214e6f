/*
 * Installs one shared handler for uncaught throwables on every thread of the process. On a crash
 * it builds a text report with a timestamp, the package version, device build fields, the session
 * profile id and the full stack trace. It then sends an unregister-device request, logs out of
 * Facebook login and opens CrashActivity with the report. For a crash on thread id 1 it also posts
 * the report from a new looper thread and blocks on a latch until that post finishes, then ends
 * the process. setCrashHandler must run with a live activity before any crash, because every path
 * uses that stored activity. The static helpers build report text and can be called on their own.
 */
package co.bririnix.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import co.bririnix.AppApplication;
import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.CrashActivity;
import co.bririnix.activities.SplashScreenActivity;
import co.bririnix.apis.https.CheckableAsyncHttpResponseHandler;
import co.bririnix.apis.https.LolaRestClient;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.utils.DataCleanManager;
import co.bririnix.utils.Log;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.preference.PreferenceUtil;

import com.facebook.login.LoginManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Activity mContext;
    /**
     * Created eagerly and returned by getInstance, so every caller shares the same stored activity
     * and the same one-shot latch.
     */
    private static CrashHandler mCrashHandler = new CrashHandler();
    /**
     * Count of 1, released by onFinish in sendErrorInfo. Once released it stays open, so any later
     * await returns at once.
     */
    private final CountDownLatch mReportSent = new CountDownLatch( 1 );

    public static CrashHandler getInstance() {
        return mCrashHandler;
    }

    /**
     * Calling this again replaces the stored activity but keeps this same handler as the default.
     */
    public void setCrashHandler(Activity context) {
        mContext = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Both branches start CrashActivity with the report under the "error" key and finish the
     * stored activity. Only the thread-id-1 branch sends the report and ends the process.
     */
    public void uncaughtException(final Thread thread, final Throwable ex) {
        final String errorString = getCrashInfo(mContext, ex);
        JSONObject params = new JSONObject();
        try {
            params.put( "log", errorString );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The unregister request is asynchronous. If it succeeds, its callback clears the session
        // and app data and also starts SplashScreenActivity.
        unregisterDevice( mContext );
        LoginManager.getInstance().logOut();


        long threadId = thread.getId();
        Log.e(CrashHandler.class, "Thead id=" + threadId);

        // Thread id 1 is the main thread
        if (thread.getId() == 1) {
            Bundle bundle = new Bundle();
            bundle.putString( "error", errorString );
            LaunchIntent.start( mContext, CrashActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle );
            mContext.finish();

            // Toast.makeText needs a thread with a Looper. This thread prepares one, and
            // Looper.loop keeps the thread running to dispatch messages until the process is
            // killed.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    Toast.makeText(mContext, R.string.app_crash_info, Toast.LENGTH_LONG).show();
                    sendErrorInfo(errorString);
                    Looper.loop();
                }
            }.start();
            try {
                // Blocks the crashing thread until the crash post reports finish. If the wait is
                // interrupted, the process is killed without waiting.
                mReportSent.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Process.killProcess(Process.myPid());
            System.exit(1);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString( "error", errorString );
            LaunchIntent.start( mContext, CrashActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, bundle );
            mContext.finish();
        }
    }

    /**
     * The auth token is read when the request is made. onFinish then clears the session and
     * releases the latch after either success or failure; onSuccess and onFailure only log.
     */
    private void sendErrorInfo(String error) {
        LolaRestClient.postCrashData( UserSession.getSession().getAuthenticate(), error, new CheckableAsyncHttpResponseHandler( mContext ) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                super.onSuccess( statusCode, headers, response );
                Log.i( CrashHandler.class, response );
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable exception) {
                super.onFailure( statusCode, headers, error, exception );
                Log.i( CrashHandler.class, error );
            }

            @Override
            public void onFinish() {
                UserSession.getSession().clear();
                mReportSent.countDown();
            }
        } );
    }

    /**
     * Builds the report as: separator line, time, separator, one "key=value" line per base-info
     * entry (for example "SDK_INT=30"), separator, stack trace, separator. Entries follow HashMap
     * iteration order, so their order is not fixed.
     */
    public static String getCrashInfo(Context context, Throwable ex) {
        StringBuilder stringBuilder = new StringBuilder();
        String time = getCrashTime();
        stringBuilder.append( "------------------\n" );
        stringBuilder.append( time + "\n" );
        stringBuilder.append( "------------------\n" );

        for (Map.Entry<String, String> entry : getBaseInfo( context ).entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            stringBuilder.append( key );
            stringBuilder.append( "=" );
            stringBuilder.append( value );
            stringBuilder.append( "\n" );
        }
        stringBuilder.append( "------------------\n" );
        String exceptionStr = getUncaughtException( ex );
        stringBuilder.append( exceptionStr + "\n" );
        stringBuilder.append( "------------------\n" );
        String crashInfo = stringBuilder.toString();
        Log.i( CrashHandler.class, "crashInfo如下:\n" + crashInfo );
        return stringBuilder.toString();
    }

    /**
     * versionName and versionCode are added only when the package lookup succeeds; every other
     * entry is always added. Build fields are concatenated with "", so a null field becomes the
     * text "null".
     */
    public static HashMap<String, String> getBaseInfo(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        PackageManager mPackageManager = context.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
            mPackageInfo = mPackageManager.getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (mPackageInfo != null) {
            map.put( "versionName", mPackageInfo.versionName );
            map.put( "versionCode", mPackageInfo.versionCode + "" );
        }

        map.put( "MODEL", "" + Build.MODEL );
        map.put( "SDK_INT", "" + Build.VERSION.SDK_INT );
        map.put( "RELEASE", "" + Build.VERSION.RELEASE );
        map.put( "PRODUCT", "" + Build.PRODUCT );
        map.put( "Author", "Jordan" );
        map.put( "SERVER", "Android_Production" );

        map.put( "ProfileId", UserSession.getSession().getProfileId() );
        return map;

    }

    /**
     * Prints the throwable's full trace, including its cause chain, into a string.
     */
    public static String getUncaughtException(Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter( info );
        ex.printStackTrace( printWriter );
        printWriter.close();
        return info.toString();
    }

    /**
     * Formats the current time in the default time zone, with each field joined by hyphens.
     */
    public static String getCrashTime() {
        long timestamp = System.currentTimeMillis();
        TimeZone.setDefault( TimeZone.getDefault() );
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss" );
        return format.format( new Date( timestamp ) );
    }

    /**
     * The profile id, auth token and push registration token are read before the request. Only
     * success is handled here.
     */
    private void unregisterDevice(final Context context) {

        final String profileId = UserSession.getSession().getProfileId();
        final String authenticationToken = UserSession.getSession().getAuthenticate();
        String registrationId = PreferenceUtil.getInstance( context ).getRegisterToken();

        LolaRestClient.unregisterDevice( authenticationToken, profileId, registrationId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess( statusCode, headers, response );
                Log.d( CheckableAsyncHttpResponseHandler.class, response.toString() );
                UserSession.getSession().clear();
                DataCleanManager.cleanApplicationData( AppApplication.get() );
                DialogUtils.hideProgressLoading();
                LaunchIntent.start( context, SplashScreenActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
            }
        } );

    }

}
