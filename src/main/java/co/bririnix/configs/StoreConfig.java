/*
 * Groups integer codes for the store dialog steps and the store item kinds, plus two contact-type
 * strings. Each int group counts up from 0 with no gaps.
 */
package co.bririnix.configs;

public class StoreConfig {

    public static final int DIALOG_ENTRY = 0;
    public static final int DIALOG_WHATSAPP = 1;
    public static final int DIALOG_EMAIL = 2;
    public static final int DIALOG_RESULT = 3;

    public static final int TwoMatchesDaily = 0;
    public static final int MatchQuality = 1;
    public static final int ReMatch = 2;
    public static final int EBook = 3;

    public static final String TYPE_WHATSAPP = "Mobile";
    public static final String TYPE_EMAIL = "Email";
}
