/*
 * Checks, for each of three sets, the creations grid and the full-screen viewer reached from the
 * start screen, over an album folder holding three empty files. Each parameter row feeds the
 * constructor, and setup fills the folder, records its listing in album and opens the grid, so
 * every test starts with grid and rows set. Tests name pictures by their index in album and drive
 * the screens through Host, whose click, next and confirmDialog helpers run the main looper after
 * each step. A test that needs the folder's current content calls openGrid again, which replaces
 * grid and rows.
 */
package bma.apps.studio.plane;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import bma.apps.studio.plane.utils.ResourceIds;
import media.MediaFilesProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The creations grid and the viewer of each set, opened from the start screen over an album of
 * three pictures.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Each row is one run: a name the runner puts in the test name, the start screen's button id,
     * the grid class and the viewer class, in the constructor's parameter order.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> sets() {
        return Arrays.asList(
                new Object[]{"plane", R.id.btn_plane_creations, bma.apps.studio.plane.activity.CreationActivity.class,
                        bma.apps.studio.plane.activity.CreationViewActivity.class},
                new Object[]{"jeep", R.id.btn_jeep_creations, bma.apps.studio.jeep.activity.CreationActivity.class,
                        bma.apps.studio.jeep.activity.CreationViewActivity.class},
                new Object[]{"fourth", R.id.btn_fourth_creations, bma.apps.studio.fourth.activity.CreationActivity.class,
                        bma.apps.studio.fourth.activity.CreationViewActivity.class});
    }

    /**
     * Read on every openGrid call to pick which set's grid the start screen opens.
     */
    private final int creationsButton;
    /**
     * Host.next asserts that the start screen's intent names this class; viewer is checked the
     * same way when a row is tapped.
     */
    private final Class<? extends Activity> creations;
    private final Class<? extends Activity> viewer;
    /**
     * Set once per test in setup; File objects stay valid after deletion, so tests can assert
     * exists() is false on them.
     */
    private File[] album;
    private Activity grid;
    private RecyclerView rows;

    /**
     * The set name only labels the run and is not stored.
     */
    public CreationsTest(String set, int creationsButton, Class<? extends Activity> creations, Class<? extends Activity> viewer) {
        this.creationsButton = creationsButton;
        this.creations = creations;
        this.viewer = viewer;
    }

    @Before
    public void openGridOverThreePictures() throws Exception {
        // Runs first so storage reads as mounted, permissions are granted and the file provider's
        // cached roots are empty before any file or screen is made.
        Host.setUp();
        Host.albumFile("a.jpg");
        Host.albumFile("b.jpg");
        Host.albumFile("c.jpg");
        // The order in which the screens list the folder
        album = new File(Environment.getExternalStorageDirectory(), ResourceIds.ALBUM_FOLDER).listFiles();
        // Opened only after the three files exist, so the grid starts with three rows.
        openGrid();
    }

    /**
     * Launches the launcher activity, taps the set's button and starts the grid from the intent it
     * sent. A second call builds a new start screen and grid, which is how tests see files deleted
     * on disk.
     */
    private void openGrid() throws Exception {
        Activity start = Host.launch();
        Host.click(start, creationsButton);
        grid = Host.next(start, creations);
        rows = grid.findViewById(R.id.recycler_view);
    }

    /**
     * Idling first lets the adapter lay out its rows; findViewHolderForAdapterPosition gives null
     * for a row not laid out, and the itemView access would then throw.
     */
    private View row(int position) {
        Host.idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The grid is expected to start the viewer on a row click; Host.next checks the class and
     * starts it with that intent, so the viewer gets whatever extras the grid set.
     */
    private Activity openViewer(int position) {
        row(position).performClick();
        return Host.next(grid, viewer);
    }

    @Test
    public void theGridListsTheAlbum_anEmptyAlbumShowsItsText() throws Exception {
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, grid.findViewById(R.id.txtNoImageSaved).getVisibility());

        // Deleting the files leaves the open grid unchanged; only the reopened grid below reflects
        // the empty folder.
        for (File picture : album) {
            picture.delete();
        }
        openGrid();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.txtNoImageSaved).getVisibility());
    }

    @Test
    public void aTapOpensThePictureInTheViewerWithItsCounter() {
        // Position 1 is the second of three pictures, so the counter reads 2/3; moving the pager
        // to index 2 gives 3/3.
        Activity view = openViewer(1);
        TextView counter = view.findViewById(R.id.lbl_count);
        assertEquals("2/3", counter.getText().toString());
        ((ViewPager) view.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
        for (int id : new int[]{R.id.img_backfullgallery, R.id.btn_sharefullgallery, R.id.btn_deletefullgallery}) {
            // The word on a button is whole when its picture keeps its proportions within the bar
            ImageView button = view.findViewById(id);
            // A button whose right edge passes its parent's width would be cut off by the bar.
            assertTrue(button.getRight() <= ((View) button.getParent()).getWidth());
            // The width must be the intrinsic width scaled by the drawn height: a 200×100 drawable
            // at 50 px high needs 200 × 50 / 100 = 100 px.
            assertEquals(button.getDrawable().getIntrinsicWidth() * button.getHeight() / button.getDrawable().getIntrinsicHeight(),
                    button.getWidth());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsTheShownPictureThroughTheFileProvider() throws Exception {
        // A 4×3 blue PNG written over album[1] gives the shared stream known pixels to compare
        // after the round trip through the content uri.
        Bitmap shown = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        shown.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(album[1])) {
            shown.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity view = openViewer(1);
        Host.click(view, R.id.btn_sharefullgallery);
        // Sharing starts a chooser that wraps the ACTION_SEND intent, so the uri is read from the
        // inner intent.
        Intent chooser = Host.started(view);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The same authority is asserted for all three sets, so each set's viewer shares through
        // one provider.
        assertEquals("bma.apps.studio.plane.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + album[1].getName()));
        // Decoding through the content resolver proves the provider maps the uri back to the file
        // on disk, not just that the uri looks right.
        assertTrue(shown.sameAs(BitmapFactory.decodeStream(view.getContentResolver().openInputStream(uri))));
    }

    @Test
    public void theViewerDeletesTheShownPictureAfterTheDialog() {
        Activity view = openViewer(1);
        Host.click(view, R.id.btn_deletefullgallery);
        // The tap alone must not delete; only the dialog's positive button does.
        assertTrue(album[1].exists());
        Host.confirmDialog();
        assertFalse(album[1].exists());
        // After the delete the list holds two pictures and the pager stays at index 1, so the
        // counter reads 2/2.
        assertEquals("2/2", ((TextView) view.findViewById(R.id.lbl_count)).getText().toString());
    }

    @Test
    public void theGridDeletesTheSelectedPicturesAfterTheDialog() {
        // The long click enters selection mode with row 0 selected; the click on row 0 below
        // toggles it off again, so delete finds nothing selected and only shows the toast.
        row(0).performLongClick();
        Host.idle();
        View selectionBar = grid.findViewById(R.id.layout_selectiontoolbar);
        assertEquals(View.VISIBLE, selectionBar.getVisibility());
        // The list must start at or below the bar's bottom edge, so the bar covers no row.
        assertTrue(rows.getTop() >= selectionBar.getBottom());
        row(0).performClick();
        Host.click(grid, R.id.img_deleteST);
        assertEquals("No Image Selected", ShadowToast.getTextOfLatestToast());

        row(0).performClick();
        row(2).performClick();
        // Rows 0 and 2 are selected, so the label is the selected_count string formatted with 2.
        assertEquals(grid.getString(R.string.selected_count, 2), ((TextView) grid.findViewById(R.id.txt_selectedST)).getText().toString());
        Host.click(grid, R.id.img_deleteST);
        Host.confirmDialog();
        assertFalse(album[0].exists());
        assertTrue(album[1].exists());
        assertFalse(album[2].exists());
        // Only album[1] survives, and the grid drops the two deleted rows without being reopened.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Delete photos successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStorageTheGridStillOpens_andTheViewerCloses() throws Exception {
        // Storage is unmounted after setup, so this test opens a second grid over a folder whose
        // files still exist.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        openGrid();
        assertEquals("No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        // The viewer is expected to finish itself when it starts without storage.
        assertTrue(openViewer(0).isFinishing());
    }

    /** A media store that has indexed none of the album's pictures. */
    public static class NothingIndexed extends MediaFilesProvider {
        /**
         * Reporting zero rows deleted for every uri makes the media store look as if it never held
         * the files, so the test checks the screens still delete them from disk.
         */
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theGridAndTheViewerDeletePicturesThatTheMediaStoreHasNotIndexed() {
        // Registered under the same authority as the provider Host.setUp set up, it takes that
        // provider's place for this test.
        Robolectric.setupContentProvider(NothingIndexed.class, "media");
        // The long click selects row 0, so delete with no further taps removes album[0].
        row(0).performLongClick();
        Host.click(grid, R.id.img_deleteST);
        Host.confirmDialog();
        assertFalse(album[0].exists());
        // With album[0] gone, the grid's first row is now album[1], so the viewer's delete below
        // removes that file.
        Activity view = openViewer(0);
        Host.click(view, R.id.btn_deletefullgallery);
        Host.confirmDialog();
        assertFalse(album[1].exists());
        assertEquals("Delete photo successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeleteInTheViewerHoldsWhenTheViewerIsRecreated() {
        row(1).performClick();
        // Built through a controller rather than Host.next so the same viewer can be recreated
        // after the delete.
        ActivityController<? extends Activity> view = Robolectric.buildActivity(viewer, Host.started(grid)).setup();
        Host.click(view.get(), R.id.btn_deletefullgallery);
        Host.confirmDialog();
        view.recreate();
        // The page that a swipe builds at index 1 shows the picture listed there
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) view.get().findViewById(R.id.viewpager)).getAdapter();
        // getItem builds a fresh page from the pager's current list; after album[1] was deleted,
        // index 1 must hold album[2], not the deleted path kept from before recreation.
        assertEquals(album[2].getAbsolutePath(), pages.getItem(1).getArguments().getStringArray("FILE_PATH")[1]);
    }

    @Test
    public void aScrollWhileTheGridReloadsOnResumeBindsOnlyReloadedRows() throws Exception {
        // Thirty more files make 33 rows, enough that scrolling binds rows not yet on screen.
        for (int i = 0; i < 30; i++) {
            Host.albumFile(i + ".jpg");
        }
        // Started directly with an empty intent, without going through the start screen.
        Activity reloading = Host.start(creations, new Intent());
        RecyclerView list = reloading.findViewById(R.id.recycler_view);
        assertEquals(33, list.getAdapter().getItemCount());
        // Resumed again; the reloaded paths arrive only when the main thread runs on
        ReflectionHelpers.callInstanceMethod(reloading, "onResume");
        // Scrolling before the looper runs makes the list bind rows while the reload is still
        // pending; the count afterwards must still be 33.
        list.scrollBy(0, 500);
        Host.idle();
        assertEquals(33, list.getAdapter().getItemCount());
    }
}
