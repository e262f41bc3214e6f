/*
 * Handles JSON responses by sorting status codes into three cases: 401 or 403 unregisters the
 * device and sends the user to login, while 0, 404 or 503 gives a connection toast and 500 gives a
 * generic-error toast. Each of these cases sets the isStop flag, which is exposed through isStop()
 * so a subclass or caller can skip its own handling. The JSONObject and String failure paths also
 * hide the progress dialog. Logout runs in two steps: unregisterDevice calls the server, and every
 * one of its callbacks then clears the session and opens the login screen.
 */
package co.bririnix.apis.https;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import co.bririnix.R;
import co.bririnix.UserSession;
import co.bririnix.activities.LoginActivity;
import co.bririnix.dialogs.DialogUtils;
import co.bririnix.utils.Log;
import co.bririnix.utils.intent.LaunchIntent;
import co.bririnix.utils.preference.PreferenceUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckableAsyncHttpResponseHandler extends JsonHttpResponseHandler {
	/**
	 * Only ever set to true by this class, never reset, so one instance stays stopped once a stop
	 * case is hit unless setStop is called.
	 */
	private boolean isStop = false;
	private final Context context;

	public CheckableAsyncHttpResponseHandler(Context context) {
		this.context = context;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONArray responseString) {
		super.onSuccess(statusCode, headers, responseString);
		Log.d(CheckableAsyncHttpResponseHandler.class, "STATUS = " + statusCode);
		// The checks run in order and each returns, so a response matches at most one case; other
		// codes such as 200 leave isStop false.
		if (statusCode == 403 || statusCode == 401) {
			isStop = true;
			Log.d(CheckableAsyncHttpResponseHandler.class, "Logout user");
			unregisterDevice();
			return;
		}
		if (statusCode == 0 || statusCode == 404 || statusCode == 503) {
			isStop = true;
			Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			return;
		}
		if (statusCode == 500) {
			isStop = true;
			Toast.makeText(context, context.getString(R.string.error_generic), Toast.LENGTH_LONG).show();
			return;
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject jsonObject) {
		super.onSuccess(statusCode, headers, jsonObject);
		Log.d(CheckableAsyncHttpResponseHandler.class, "STATUS = " + statusCode);
		if (statusCode == 403 || statusCode == 401) {
			isStop = true;
			Log.d(CheckableAsyncHttpResponseHandler.class, "Logout user");
			unregisterDevice();
			return;
		}
		if (statusCode == 0 || statusCode == 404 || statusCode == 503) {
			isStop = true;
			Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_LONG).show();
			return;
		}
		if (statusCode == 500) {
			isStop = true;
			Toast.makeText(context, context.getString(R.string.error_generic), Toast.LENGTH_LONG).show();
			return;
		}
	}

	/**
	 * Only the library's default handling runs here: no status check and no progress dismissal.
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		super.onSuccess(statusCode, headers, responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		DialogUtils.hideProgressLoading();
		// The log call is wrapped so that a null error body does not stop the status handling
		// below.
		try {
			Log.e(CheckableAsyncHttpResponseHandler.class,
					errorResponse.toString());
		} catch (Exception e) {
		}
		// Any exception from the status checks or toasts is printed and swallowed, so the failure
		// callback always returns normally.
		try {
			Log.d(CheckableAsyncHttpResponseHandler.class, "STATUS = "
					+ statusCode);
			if (statusCode == 403 || statusCode == 401) {
				isStop = true;
				Log.d(CheckableAsyncHttpResponseHandler.class, "Logout user");
				unregisterDevice();
				return;
			}
			if (statusCode == 0 || statusCode == 404 || statusCode == 503) {
				isStop = true;
				Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_LONG).show();
				return;
			}
			if (statusCode == 500) {
				isStop = true;
				Toast.makeText(context, context.getString(R.string.error_generic), Toast.LENGTH_LONG).show();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		// Logs the raw body and dismisses the progress dialog but leaves isStop untouched whatever
		// the status.
		super.onFailure(statusCode, headers, responseString, throwable);
		try {
			Log.e(CheckableAsyncHttpResponseHandler.class, responseString);
		} catch (Exception e) {
		}
		DialogUtils.hideProgressLoading();
	}

	private void unregisterDevice() {
		// Sends the session's authentication value, profile id and the stored registration token;
		// the anonymous handler's callbacks all lead to the same cleanup.
		LolaRestClient.unregisterDevice(UserSession.getSession().getAuthenticate(), UserSession.getSession().getProfileId(), PreferenceUtil.getInstance(context).getRegisterToken(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject jsonObject) {
				super.onSuccess(statusCode, headers, jsonObject);
				Log.d(CheckableAsyncHttpResponseHandler.class, jsonObject.toString());
				// The session is cleared and login opened whether or not the unregister call succeeds.
				clearSessionAndShowLogin();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				clearSessionAndShowLogin();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				clearSessionAndShowLogin();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				clearSessionAndShowLogin();
			}
			
		});
	}

	private void clearSessionAndShowLogin() {
		UserSession.getSession().clear();
		DialogUtils.hideProgressLoading();
		// NEW_TASK lets the start work from a non-activity context, and CLEAR_TOP removes
		// activities above an existing login screen.
		LaunchIntent.start(context, LoginActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
