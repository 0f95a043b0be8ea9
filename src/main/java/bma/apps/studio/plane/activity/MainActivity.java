/*
 * Routes the start screen's six buttons. Each edit button records which editor class to open, then
 * goes through the storage permission request, a gallery pick under request code 1 and a square
 * crop whose result this screen expects under request code 203, before it starts that editor. Each
 * creations button starts its set's grid directly. The chosen editor class is saved with the
 * instance state, so the crop result can still find it after this activity has been recreated.
 */
package bma.apps.studio.plane.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.standlib.crop.CropImage;
import com.standlib.crop.CropImageView;

import bma.apps.studio.plane.R;

/**
 * Start screen. For each of the plane, jeep and fourth sets, "Edit photo" asks for storage, picks a
 * picture from the gallery, crops it square and opens that set's editor with the crop as
 * FINAL_URI; "My creations" opens that set's grid of saved pictures.
 */
public class MainActivity extends RuntimePermissionsActivity implements View.OnClickListener {

    // The editor of the set whose "Edit photo" was tapped
    Class<?> editActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Restored because the gallery and crop screens can outlive this activity; without it the
        // crop result would have no editor class to open.
        if (savedInstanceState != null) {
            editActivity = (Class<?>) savedInstanceState.getSerializable("editActivity");
        }
        // All six buttons share onClick, which tells them apart by view id.
        findViewById(R.id.btn_plane_edit).setOnClickListener(this);
        findViewById(R.id.btn_plane_creations).setOnClickListener(this);
        findViewById(R.id.btn_jeep_edit).setOnClickListener(this);
        findViewById(R.id.btn_jeep_creations).setOnClickListener(this);
        findViewById(R.id.btn_fourth_edit).setOnClickListener(this);
        findViewById(R.id.btn_fourth_creations).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_plane_edit:
                pickPhoto(EditActivity.class);
                break;
            case R.id.btn_jeep_edit:
                pickPhoto(bma.apps.studio.jeep.activity.EditActivity.class);
                break;
            case R.id.btn_fourth_edit:
                pickPhoto(bma.apps.studio.fourth.activity.EditActivity.class);
                break;
            case R.id.btn_plane_creations:
                startActivity(new Intent(this, CreationActivity.class));
                break;
            case R.id.btn_jeep_creations:
                startActivity(new Intent(this, bma.apps.studio.jeep.activity.CreationActivity.class));
                break;
            case R.id.btn_fourth_creations:
                startActivity(new Intent(this, bma.apps.studio.fourth.activity.CreationActivity.class));
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("editActivity", editActivity);
    }

    private void pickPhoto(Class<?> editor) {
        // Stored before the request because the grant can arrive later in onPermissionGranted,
        // which no longer knows which button was tapped.
        editActivity = editor;
        requestStoragePermission();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // 200 is the code requestStoragePermission uses; when both permissions are already held
        // this runs at once and the gallery opens with no dialog.
        if (requestCode == 200) {
            openGallery();
        }
    }

    /**
     * A denial leaves the screen as it is: editActivity stays set, but nothing opens.
     */
    @Override
    public void onPermissionDenied(int requestCode) {

    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The chosen image comes back to onActivityResult under request code 1.
        startActivityForResult(intent, 1);
    }

    /**
     * A cancelled pick or crop leaves this screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            // The fixed 1:1 ratio makes every photo that reaches an editor square, which
            // ShapeView's square sizing relies on.
            CropImage.activity(data.getData()).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(false)
                    .setFixAspectRatio(true).setAspectRatio(1, 1).start(this);
        } else if (requestCode == 203) {
            Intent intent = new Intent(this, editActivity);
            // The cropped file's uri travels as a string extra rather than a Uri.
            intent.putExtra("FINAL_URI", CropImage.getActivityResult(data).getUri().toString());
            startActivity(intent);
        }
    }
}
