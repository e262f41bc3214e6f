/*
 * Process-wide static group verification name and code, null until assigned.
 */
package co.bririnix.models;

public class Caches {
    public static String mVerifyGroupName = null;
    public static String mVerifyGroupCode = null;
}
