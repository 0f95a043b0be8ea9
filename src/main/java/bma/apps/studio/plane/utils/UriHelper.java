package bma.apps.studio.plane.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UriHelper {

    /**
     * Turns a file path back into a file uri string, encoded so that Uri.parse gives the same
     * path again.
     */
    public static String toUriString(Context context, String path) {
        return Uri.fromFile(new File(path)).toString();
    }
}
