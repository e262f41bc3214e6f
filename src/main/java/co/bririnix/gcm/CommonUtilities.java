package co.bririnix.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * GCM constants and a helper for broadcasting messages to the UI.
 */
@SuppressWarnings("all")
public final class CommonUtilities {

    /**
     * Base URL of the server.
     */
    public static final String SERVER_URL = "";

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "844156424673";

    /**
     * Intent used to display a message in the screen.
     */
    private static final String DISPLAY_MESSAGE_ACTION =
            "DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    private static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // Receivers must filter on the DISPLAY_MESSAGE action and read the text from the "message"
        // extra. A null message is still sent, as a null extra.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
