/*
 * Exercises the gallery grid (ScanActivity) and the viewer (ImagePagerActivity) under Robolectric.
 * Before each test, files() writes into FileManageSys's photo and video folders: three images with
 * staggered modification times, a .txt file, and two mp4 names of which only REC1 has a matching
 * .jpg. listed reads ScanAdapter.picList, the static list behind the grid. The tests check the
 * order of the listing, selection, sharing through chooser intents, deletion after the dialog's
 * Yes, and that the viewer closes once its last item is gone.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.melrinor.activity.ImagePagerActivity;
import com.melrinor.activity.ScanActivity;
import com.melrinor.adapter.ScanAdapter;
import com.melrinor.adapter.ScanImage;
import com.melrinor.myview.HackyViewPager;
import com.zenvevan.utils.FileManageSys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private File photos, videos;

    /**
     * The modification times order the images new (10 s ago), mid (20 s) and old (30 s). The
     * expected listing follows this, not the names, and it includes the .png file.
     */
    @Before
    public void files() throws IOException {
        photos = new File(FileManageSys.get_snapshot_path());
        videos = new File(FileManageSys.get_record_path());
        long now = System.currentTimeMillis();
        TestSupport.jpeg(new File(photos, "old.jpg"), Color.RED, Color.RED, 32, 24).setLastModified(now - 30000);
        TestSupport.jpeg(new File(photos, "new.jpg"), Color.BLUE, Color.BLUE, 32, 24).setLastModified(now - 10000);
        TestSupport.jpeg(new File(photos, "mid.png"), Color.GREEN, Color.GREEN, 32, 24).setLastModified(now - 20000);
        // notes.txt holds image bytes but never appears in the listing, so the filter goes by file
        // name.
        TestSupport.jpeg(new File(photos, "notes.txt"), Color.GRAY, Color.GRAY, 8, 8);
        // REC1.jpg sits next to REC1.mp4 as its thumbnail. REC2.mp4 has none, and REC2 is the
        // newer video at 10 s.
        TestSupport.jpeg(new File(videos, "REC1.jpg"), Color.RED, Color.RED, 32, 24);
        TestSupport.jpeg(new File(videos, "REC1.mp4"), Color.RED, Color.RED, 8, 8).setLastModified(now - 20000);
        TestSupport.jpeg(new File(videos, "REC2.mp4"), Color.RED, Color.RED, 8, 8).setLastModified(now - 10000);
    }

    /**
     * For videos each name gets "+" and the photo path appended; a null path concatenates as
     * "null", giving "REC2.mp4+null".
     */
    private static List<String> listed(boolean video) {
        List<String> names = new ArrayList<>();
        for (ScanImage image : ScanAdapter.picList) {
            String path = video ? image.getVideoPath() : image.getPhotoPath();
            names.add(new File(path).getName() + (video ? "+" + image.getPhotoPath() : ""));
        }
        return names;
    }

    /**
     * Waits for an adapter and at least one laid-out child, because tapItem fetches items with
     * getChildAt.
     */
    private static ScanActivity gallery() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        GridView grid = (GridView) scan.findViewById(R.id.scan_gridview_video);
        TestSupport.idleUntil("the list", 5000, () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return scan;
    }

    private static void tapItem(ScanActivity scan, int position) {
        GridView grid = (GridView) scan.findViewById(R.id.scan_gridview_video);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /**
     * Yes is the dialog's negative button, so its label is checked before the click. The 100 ms
     * idle gives the deletion and list refresh time to run.
     */
    private static void answerYes() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(100);
    }

    /**
     * Shares go through a chooser, and the actual send intent is carried as its EXTRA_INTENT.
     */
    private static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void galleryListsPhotosAndVideosNewestFirstWithThumbnails() {
        ScanActivity scan = gallery();
        assertEquals(List.of("new.jpg", "mid.png", "old.jpg"), listed(false));
        TestSupport.click(scan, R.id.scanvideo);
        // The switch to videos reloads picList, so the test waits for its two entries.
        TestSupport.idleUntil("the videos", 5000, () -> ScanAdapter.picList.size() == 2);
        assertEquals(List.of("REC2.mp4+null", "REC1.mp4+" + new File(videos, "REC1.jpg").getAbsolutePath()),
                listed(true));
    }

    @Test
    public void gallerySelectsDeletesAfterYesAndShares() {
        ScanActivity scan = gallery();
        View delete = scan.findViewById(R.id.scandelete), share = scan.findViewById(R.id.scanshared);
        // Selection mode shows the bottom bar, with delete and share disabled until an item is
        // picked.
        TestSupport.click(scan, R.id.scanselect);
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scanbottom).getVisibility());
        assertFalse(delete.isEnabled() || share.isEnabled());
        // The positions are new 0, mid 1, old 2. Tapping 0 and 2 selects new and old, tapping 2
        // again drops old, and tapping 1 adds mid, leaving new.jpg and mid.png.
        tapItem(scan, 0);
        tapItem(scan, 2);
        assertTrue(delete.isEnabled() && share.isEnabled());
        tapItem(scan, 2);
        tapItem(scan, 1);

        share.performClick();
        Intent sent = sharedIntent(scan);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(List.of(Uri.fromFile(new File(photos, "new.jpg")), Uri.fromFile(new File(photos, "mid.png"))), uris);

        delete.performClick();
        answerYes();
        assertFalse(new File(photos, "new.jpg").exists() || new File(photos, "mid.png").exists());
        assertTrue(new File(photos, "old.jpg").exists());
        // Deleting refreshes the list and clears the selection, which disables both buttons again.
        assertEquals(List.of("old.jpg"), listed(false));
        assertFalse(delete.isEnabled() || share.isEnabled());
    }

    @Test
    public void viewerSwipesTogglesItsBarsOnATapSharesAndDeletes() {
        ScanActivity scan = gallery();
        tapItem(scan, 0);
        Intent open = shadowOf(scan).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, open).setup().get();
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.pager);
        View top = viewer.findViewById(R.id.hackytitle), bottom = viewer.findViewById(R.id.hackybottom);

        // Calling the first page's tap listener directly simulates a tap on the photo.
        PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.photoview);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        // The first tap hides both bars, possibly after a delay, hence the wait. The second tap
        // shows them again at once.
        TestSupport.idleUntil("the bars to hide", 3000, () -> top.getVisibility() == View.GONE && bottom.getVisibility() == View.GONE);
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // The viewer was opened at position 0, so page 1 is mid.png.
        pager.setCurrentItem(1);
        TestSupport.idleUntil("the swipe", 2000, () -> pager.getCurrentItem() == 1);
        TestSupport.click(viewer, R.id.systemshared);
        Intent sent = sharedIntent(viewer);
        assertEquals(Uri.fromFile(new File(photos, "mid.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/*", sent.getType());

        TestSupport.click(viewer, R.id.hackdelete);
        answerYes();
        assertFalse(new File(photos, "mid.png").exists());
        // The shared list drops mid.png, leaving new and old in their order.
        assertEquals(List.of("new.jpg", "old.jpg"), listed(false));

        // opened with no mode, the viewer shares a photo's (absent) video: no file goes
        ImagePagerActivity plain = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent(scan, ImagePagerActivity.class)).setup().get();
        TestSupport.click(plain, R.id.systemshared);
        assertNull(sharedIntent(plain).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void viewerClosesAfterDeletingItsOnlyPhotoOrVideo() {
        // Only old.jpg and REC1.mp4 remain, one item in each list.
        new File(photos, "new.jpg").delete();
        new File(photos, "mid.png").delete();
        new File(videos, "REC2.mp4").delete();
        ScanActivity scan = gallery();
        for (File only : new File[] {new File(photos, "old.jpg"), new File(videos, "REC1.mp4")}) {
            if (only.getName().endsWith(".mp4")) {
                TestSupport.click(scan, R.id.scanvideo);
                // The photo list also has one entry, so the size alone cannot tell the lists
                // apart; a non-null video path marks the video list.
                TestSupport.idleUntil("the video", 5000, () -> ScanAdapter.picList.size() == 1
                        && ScanAdapter.picList.get(0).getVideoPath() != null);
            }
            tapItem(scan, 0);
            ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class,
                    shadowOf(scan).getNextStartedActivity()).setup().get();
            TestSupport.click(viewer, R.id.hackdelete);
            answerYes();
            assertFalse(only.exists());
            // Deleting the viewer's only item must finish it.
            assertTrue(viewer.isFinishing());
        }
    }
}
