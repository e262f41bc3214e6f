/*
 * Build-time developer switches, all false here. Being static final constants, they are inlined
 * into the classes that read them, so changing one requires recompiling those callers.
 */
package co.bririnix.configs;

public class DeveloperConfig {
	public final static boolean SHOWLOG = false;

	public final static boolean DEVELOPER_MODE = false;

	public static final String DEVELOPER_LOCALE_IP = "192.168.1.77";
	public static final String DEVELOPER_LOCALE_PORT = ":8080";

	public final static boolean closeGCM = false;
	public final static boolean onlocale = false;

	public final static boolean JUMP_PAYMENT = false;

	public static final String VALUE_CV = "3.2.4";

}
