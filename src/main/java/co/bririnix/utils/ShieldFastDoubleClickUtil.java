package co.bririnix.utils;

/**
 * Shield Fast Double Click:
 * reports a click that follows the last accepted one within 500 ms.
 */
public class ShieldFastDoubleClickUtil {
    private static long lastClickTime;

    /**
     * A rejected click leaves lastClickTime unchanged, so the 500 ms window runs from the last
     * accepted click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Zero or negative gaps count as accepted.
        if ( 0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
