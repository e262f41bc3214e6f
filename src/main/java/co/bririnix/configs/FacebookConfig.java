/*
 * Constants for third-party login. Arrays.asList returns a fixed-size list, so calling add or
 * remove on the permission list throws UnsupportedOperationException.
 */
package co.bririnix.configs;

import java.util.Arrays;
import java.util.List;

public class FacebookConfig {

	public final static List<String> BRIRINIX_PERMISSTION = Arrays.asList("email");
	public static final String PERMISSTION_WORK_HISTORY = "user_work_history";
	public final static int SELECT_ALBUM_PHOTO = 18;

	private final static String URL_BASE = "https://graph.facebook.com/";
}
