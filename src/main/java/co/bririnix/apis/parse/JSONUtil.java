/*
 * Reads one named field from an org.json JSONObject and turns a missing key, a JSON null or
 * unparsable text into a fixed default instead of throwing. JSON and number-format errors are
 * logged through Log. The numeric readers fetch the field as a string first and parse it with the
 * boxed type's valueOf, so a number sent as quoted text reads the same as a bare number.
 * convertJsonToList instead hands whole JSON array text to Gson.
 */
package co.bririnix.apis.parse;

import co.bririnix.utils.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * Default for the int, float and long readers when a field is missing, null, empty or
	 * unparsable, so a caller cannot tell a real 0 from an absent value.
	 */
	private static final int IGNORE_VALUE = 0;
	private static StringBuffer mError = null;

	/**
	 * Only the exact text "true" after trimming gives true; "TRUE", "1", a missing key or a JSON
	 * null all give false, while " true " gives true.
	 */
	public static boolean getBoolean(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return false;
			if (json.isNull(name))
				return false;
			String value = json.getString(name).trim();
			if ("true".equals(value))
				return true;
			else
				return false;
		} catch (JSONException e) {
			Log.e(JSONUtil.class, e.toString());
			return false;
		}
	}

	/**
	 * Returns null for a missing key, a JSON null, or the word null sent as text in any letter
	 * case, so callers need only one null check; for example "NULL" becomes null.
	 */
	public static String getString(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return null;
			if (json.isNull(name))
				return null;
			String value = json.getString(name);
			if (value != null && value.equalsIgnoreCase("null"))
				return null;
			return value;
		} catch (JSONException e) {
			Log.e(JSONUtil.class, e.toString());
			return null;
		}
	}

	/**
	 * Integer.valueOf accepts "12" but not "12.5" or "abc"; those throw NumberFormatException,
	 * which is logged, and the method falls through to 0.
	 */
	static int getInt(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return 0;
			if (json.isNull(name))
				return 0;
			String strNumber = json.getString(name);
			// Only the lowercase text "null" is caught here; "NULL" reaches valueOf, fails and
			// still ends as 0.
			if (strNumber == null || strNumber.equals("") || strNumber.equals("null"))
				return IGNORE_VALUE;
			try {
				return Integer.valueOf(strNumber);
			} catch (NumberFormatException e) {
				Log.e(JSONUtil.class, e.toString());
			}
		} catch (JSONException e) {
			Log.e(JSONUtil.class, e.toString());
		}
		return IGNORE_VALUE;
	}

	/**
	 * "3.5" gives 3.5f; every failure path returns IGNORE_VALUE widened to 0.0f.
	 */
	public static float getFloat(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return IGNORE_VALUE;
			if (json.isNull(name))
				return IGNORE_VALUE;
			String strNumber = json.getString(name);
			if (strNumber == null || strNumber.equals(""))
				return IGNORE_VALUE;
			try {
				return Float.valueOf(strNumber);
			} catch (NumberFormatException e) {
				Log.e(JSONUtil.class, e.toString());
			}
		} catch (JSONException e) {
			Log.e(JSONUtil.class, e.toString());
		}
		return IGNORE_VALUE;
	}

	/**
	 * Returns a boxed Double that is 0.0 rather than null on every failure path, and the outer
	 * catch takes any Exception, not only JSONException.
	 */
	public static Double getDouble(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return 0.0;
			if (json.isNull(name))
				return 0.0;
			String strNumber = json.getString(name);
			if (strNumber == null || strNumber.equals(""))
				return 0.0;
			try {
				return Double.valueOf(strNumber);
			} catch (NumberFormatException e) {
				Log.e(JSONUtil.class, e.toString());
			}

		} catch (Exception e) {
			Log.e(JSONUtil.class, e.toString());
		}

		return 0.0;
	}

	/**
	 * "1.0" fails Long.valueOf and gives 0L, as does a value past the long range.
	 */
	static Long getLong(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return (long) IGNORE_VALUE;
			if (json.isNull(name))
				return (long) IGNORE_VALUE;
			String strNumber = json.getString(name);
			if (strNumber == null || strNumber.equals(""))
				return (long) IGNORE_VALUE;
			try {
				return Long.valueOf(strNumber);
			} catch (NumberFormatException e) {
				Log.e(JSONUtil.class, e.toString());
			}
		} catch (Exception e) {
			Log.e(JSONUtil.class, e.toString());
		}
		return (long) IGNORE_VALUE;
	}

	/**
	 * An empty array returns null, the same as a missing one, so callers need not check length; a
	 * field holding a non-array value ends in the catch and also yields null.
	 */
	static JSONArray getJSONArray(JSONObject json, String name) {
		try {
			if (!json.has(name))
				return null;
			if (json.isNull(name))
				return null;
			JSONArray temp = json.getJSONArray(name);
			if (temp == null || temp.length() == 0)
				return null;

			return temp;
		} catch (Exception e) {
			Log.e(JSONUtil.class, e.toString());
		}
		return null;
	}

	/**
	 * The text must be a JSON array of strings; a syntax error from Gson is not caught here and
	 * reaches the caller, and Gson gives null for null or empty input.
	 */
	public static List<String> convertJsonToList(String responseJson) {
		Gson gson = new Gson();

		// The anonymous TypeToken subclass keeps the List<String> element type at runtime, which
		// List.class alone could not supply.
		List<String> listValue = gson.fromJson(responseJson, new TypeToken<List<String>>() {
		}.getType());
		return listValue;
	}
}
