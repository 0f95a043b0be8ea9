// Stand-in for the cropper library's crop screen: no UI; it reads the source picture, crops the
// largest centred rectangle of the asked aspect ratio (or keeps the whole picture), writes it to a
// new file in the cache folder and answers RESULT_OK with that file's uri, or 204 on failure.
package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        try {
            Bitmap picture;
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(request.getStringExtra(CropImage.EXTRA_SOURCE)))) {
                picture = BitmapFactory.decodeStream(in);
            }
            int w = picture.getWidth();
            int h = picture.getHeight();
            int ax = request.getIntExtra(CropImage.EXTRA_ASPECT_X, w);
            int ay = request.getIntExtra(CropImage.EXTRA_ASPECT_Y, h);
            // The largest ax:ay rectangle that fits, centred
            int cw = Math.min(w, (int) ((long) h * ax / ay));
            int ch = Math.min(h, (int) ((long) w * ay / ax));
            Bitmap cropped = Bitmap.createBitmap(picture, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File out = File.createTempFile("cropped_", ".png", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out).toString()));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(204, new Intent());
        }
        finish();
    }
}
