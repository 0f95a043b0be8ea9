package bma.apps.studio.plane.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;

public class BitmapLoader {

    /**
     * Decodes the picture file that the uri's path names. Throws when it can't be decoded, so
     * callers add no shape.
     */
    public static Bitmap loadBitmap(Uri uri) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
        if (bitmap == null) {
            throw new IOException("Can't decode " + uri);
        }
        return bitmap;
    }
}
