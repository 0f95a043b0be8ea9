// Stand-in for the device's media provider (authority "media"), which Robolectric lacks: a delete
// of a MediaStore.Files row selected by "_data=?" deletes the file at that path.
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public class MediaFilesProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Deletes the file whose path the {@code _data=?} argument names; returns 1, or 0 if none. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return new File(selectionArgs[0]).delete() ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
