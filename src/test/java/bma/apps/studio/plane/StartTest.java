package bma.apps.studio.plane;

import android.app.Activity;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bma.apps.studio.plane.activity.MainActivity;

import static org.junit.Assert.assertEquals;

/**
 * Starts the app from the manifest's launcher intent and prints what the start screen shows. The
 * README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    @Test
    public void startScreenOffersEditAndCreationsForEachSet() throws Exception {
        Activity start = Host.launch();
        List<String> shown = new ArrayList<>();
        for (Button button : Host.find(start.getWindow().getDecorView(), Button.class)) {
            shown.add(button.getText().toString());
        }
        System.out.println("Start screen (" + start.getClass().getSimpleName() + "): " + String.join(" | ", shown));
        assertEquals(MainActivity.class, start.getClass());
        assertEquals(Arrays.asList("Plane: Edit photo", "Plane: My creations", "Jeep: Edit photo", "Jeep: My creations",
                "Fourth: Edit photo", "Fourth: My creations"), shown);
    }
}
