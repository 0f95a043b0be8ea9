/*
 * Starts the app from the manifest's launcher intent, collects the text of every button the start
 * screen shows, prints it and checks six labels in layout order. The second test denies storage,
 * taps the jeep edit button, answers the permission request with a denial and then a grant,
 * recreates the start screen, and then runs the pick and crop to check that the jeep editor opens.
 */
package bma.apps.studio.plane;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bma.apps.studio.plane.activity.MainActivity;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app from the manifest's launcher intent and prints what the start screen shows. The
 * README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Grants storage permissions and registers the media provider before each test; the second
        // test revokes the permissions afterwards.
        Host.setUp();
    }

    @Test
    public void startScreenOffersEditAndCreationsForEachSet() throws Exception {
        Activity start = Host.launch();
        List<String> shown = new ArrayList<>();
        // Walking the decor view finds every Button in the window in drawing order, so the printed
        // list follows the layout.
        for (Button button : Host.find(start.getWindow().getDecorView(), Button.class)) {
            shown.add(button.getText().toString());
        }
        System.out.println("Start screen (" + start.getClass().getSimpleName() + "): " + String.join(" | ", shown));
        assertEquals(MainActivity.class, start.getClass());
        assertEquals(Arrays.asList("Plane: Edit photo", "Plane: My creations", "Jeep: Edit photo", "Jeep: My creations",
                "Fourth: Edit photo", "Fourth: My creations"), shown);
    }

    @Test
    public void editPhotoAsksForStorage_theChosenSetSurvivesARecreatedStartScreen() throws Exception {
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built through a controller rather than Host.launch so the same start screen can be
        // recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.click(controller.get(), R.id.btn_jeep_edit);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Host.started(controller.get()).getAction());
        controller.get().onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a denial the start screen must start nothing.
        assertNull(Host.started(controller.get()));

        controller.get().onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Recreated after the grant, so the pick answered next goes to a new instance.
        controller.recreate();
        Activity start = controller.get();
        Host.answer(start, RESULT_OK, new Intent().setData(Host.picture(30, 20, Color.RED)));
        Host.runForResult(start, crop -> { });
        // The recreated screen still starts the jeep editor, so the set chosen before recreation
        // is kept.
        assertEquals(bma.apps.studio.jeep.activity.EditActivity.class.getName(), Host.started(start).getComponent().getClassName());
    }
}
