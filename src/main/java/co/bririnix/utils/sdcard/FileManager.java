package co.bririnix.utils.sdcard;

import android.os.Environment;

/**
 * Storage locations.
 */
public class FileManager {

    /**
     * Root of the shared external storage, where the app keeps its photo folder.
     */
    public static final String EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
