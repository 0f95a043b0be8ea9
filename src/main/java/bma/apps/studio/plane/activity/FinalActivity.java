package bma.apps.studio.plane.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import bma.apps.studio.plane.R;
import bma.apps.studio.plane.utils.ResourceIds;
import bma.apps.studio.plane.utils.ShapeRegistry;

/**
 * Shows the picture that the editor captured into ShapeRegistry.finalBitmap and saves it into
 * the album folder, where the creations screens list it.
 */
public class FinalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_final);
        ((ImageView) findViewById(R.id.img_final)).setImageBitmap(ShapeRegistry.finalBitmap);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Saved once; a recreated screen shows the same picture again.
        if (savedInstanceState == null) {
            saveImage();
        }
    }

    private void saveImage() {
        try {
            File albumDir = new File(Environment.getExternalStorageDirectory() + File.separator + ResourceIds.ALBUM_FOLDER);
            albumDir.mkdirs();
            File file = new File(albumDir, "Photo_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            ShapeRegistry.finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Indexed, so that the media provider deletes the file with its entry.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            Toast.makeText(getApplicationContext(), "Photo saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }
}
