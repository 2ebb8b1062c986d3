/*
 * Robolectric tests of MainActivity. They check which start fragment the dashboard extra selects
 * and that a saved language sets both the resources' locale and the JVM default. They also check
 * how onActivityResult turns gallery and camera results into ImageChoosenEvent posts, and that two
 * back presses exit. The test registers itself on the shared bus only around the result calls, so
 * onImage collects just those events, and unregisters in finally because the bus outlives the
 * test. Native graphics mode makes bitmaps real, so JPEG encoding and pixel sizes behave as on a
 * device.
 */
package com.milerex.fluidguy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.milerex.fluidguy.AppTestCase;
import com.milerex.fluidguy.R;
import com.milerex.fluidguy.Utils.Constants;
import com.milerex.fluidguy.Utils.PrefManager;
import com.milerex.fluidguy.event.BusProvider;
import com.milerex.fluidguy.event.ImageChoosenEvent;
import com.milerex.fluidguy.fragment.DashboardFragment;
import com.milerex.fluidguy.fragment.StartPagerFragment;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTestCase {

    /**
     * Filled by onImage in post order. JUnit builds a new test instance for each method, so every
     * test starts with an empty list.
     */
    private final List<ImageChoosenEvent> events = new ArrayList<>();
    /**
     * Captured when the instance is built, before any test changes it, so restoreLocale can undo
     * the Locale.setDefault done by appliesTheSavedLanguage.
     */
    private final Locale systemLocale = Locale.getDefault();

    @Subscribe
    public void onImage(ImageChoosenEvent event) {
        events.add(event);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    @Test
    public void showsTheDashboardOnlyWhenAsked() {
        // The activity is built twice: once with ISDASHBOARD true and once with a plain intent.
        // The plain intent must give the start pager instead.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(Constants.ISDASHBOARD, true)).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment);
        // the dashboard is MainDashboard, which HomeActivity shows
        assertEquals(HomeActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartPagerFragment);
    }

    @Test
    public void appliesTheSavedLanguage() {
        // The preference is written before the activity is built, so it is already in place while
        // the activity is being created.
        PrefManager.getInstance(RuntimeEnvironment.getApplication()).putSharedString(PrefManager.KEY_LANGUAGE, "fr");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        // Locale.getDefault is global to the JVM, which is why restoreLocale resets it after each
        // test.
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    /** The gallery's content provider: one row with the picked file's path. */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. The test sets the path
         * before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryAndCameraResultsPostTheImage() throws Exception {
        // A 40x20 JPEG tagged with EXIF orientation 90. The posted bitmap's size then shows
        // whether both the scaling and the rotation were applied.
        File photo = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        GalleryProvider.path = photo.getAbsolutePath();
        // Registers the provider under the authority gallery.test, matching the content URI passed
        // as the gallery result below.
        Robolectric.setupContentProvider(GalleryProvider.class, "gallery.test");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Registered only after setup, so events posted during creation are not collected.
        BusProvider.getInstance().register(this);
        try {
            // Request code 1 carries a content URI, which is the gallery path. Request code 2
            // carries a data extra, which is the camera path. The third call repeats the camera
            // thumbnail with RESULT_CANCELED and must post nothing, which is why exactly 2 events
            // are expected.
            activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/images/1")));
            Bitmap thumb = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
            activity.onActivityResult(2, Activity.RESULT_CANCELED, new Intent().putExtra("data", thumb));
            // Idles the main looper so any work the activity queued there runs before the events
            // are counted.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(2, events.size());
            // half size, then turned upright: 40x20 -> 20x10 -> 10x20
            assertEquals(10, events.get(0).bitmap.getWidth());
            assertEquals(20, events.get(0).bitmap.getHeight());
            // sameAs compares size and pixels, not identity, so the camera thumbnail is expected
            // to arrive unscaled and unrotated.
            assertTrue(thumb.sameAs(events.get(1).bitmap));
        } finally {
            BusProvider.getInstance().unregister(this);
        }
    }

    @Test
    public void aCameraResultWithoutAPhotoAsksToTryAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BusProvider.getInstance().register(this);
        try {
            // An OK camera result whose intent lacks the data extra must post no event and show
            // the try-again toast instead.
            activity.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("other", 1));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        // Checked after unregistering, since the list can only have grown while the test was
        // registered.
        assertTrue(events.isEmpty());
        assertEquals(activity.getString(R.string.Please_Try_Again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceOnTheStartScreenFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first press on the start screen only shows the toast. A second press made straight
        // after it finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
