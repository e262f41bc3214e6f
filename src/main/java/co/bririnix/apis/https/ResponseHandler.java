/*
 * Logs the start, success and failure callbacks of a raw byte response and ignores the status code
 * and body, so subclasses must override these to use the data.
 */
package co.bririnix.apis.https;

import co.bririnix.utils.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class ResponseHandler extends AsyncHttpResponseHandler {
	@Override
	public void onStart() {
		Log.i(getClass(), "on start");
		// The log line runs before the library's own start handling.
		super.onStart();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		Log.i(getClass(), "on success");
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		Log.i(getClass(), "onFailure");
	}
}
