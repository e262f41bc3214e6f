package co.bririnix.utils;

import android.content.Context;

import java.io.File;

/**
 * Wipes what the app stored on the device, as after an uninstall and reinstall.
 */
public class DataCleanManager {

    /**
     * Clears the cache and files folders, the databases and the shared preferences. Preferences
     * are emptied through their editor before their files go, because an open SharedPreferences
     * keeps its values in memory and would write them back.
     */
    public static void cleanApplicationData(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getFilesDir());
        for (String database : context.databaseList()) {
            context.deleteDatabase(database);
        }
        File prefsDir = new File(context.getFilesDir().getParentFile(), "shared_prefs");
        File[] prefsFiles = prefsDir.listFiles();
        if (prefsFiles != null) {
            for (File file : prefsFiles) {
                String name = file.getName();
                if (name.endsWith(".xml")) {
                    context.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE)
                            .edit().clear().commit();
                }
                file.delete();
            }
        }
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
