package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.melrinor.activity.IjkPlayRecord;
import com.melrinor.activity.ImagePagerActivity;
import com.melrinor.activity.ImagePagerVideo;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.ScanActivity;
import com.zenvevan.lgwifilib.lgAVPlayer;
import com.zenvevan.utils.FileManageSys;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** A recorded video played from the gallery's viewer, through the player the Wi-Fi address selects. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /** REC1.mp4 (red for a second, then blue for two) with its picture, opened from the gallery's viewer. */
    private static Intent playFromViewer(String wifiAddress) throws Exception {
        File videos = new File(FileManageSys.get_record_path());
        // The 64x48 red picture is written beside the video under the same base name.
        TestSupport.jpeg(new File(videos, "REC1.jpg"), Color.RED, Color.RED, 64, 48);
        // At 10 fps the 30 frames last 3000 ms: frames 0 to 9 are red (1 s) and frames 10 to 29
        // are blue (2 s). finish() completes the file.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(videos, "REC1.mp4"), 10);
        for (int i = 0; i < 30; i++) {
            int color = i < 10 ? Color.RED : Color.BLUE;
            encoder.encodeNativeFrame(rgb(color));
        }
        encoder.finish();

        TestSupport.wifi(RuntimeEnvironment.getApplication(), wifiAddress, -50);
        // Home is set up after the address is set and before the gallery is opened.
        Robolectric.buildActivity(MainActivity.class).setup();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        TestSupport.click(scan, R.id.scanvideo);
        GridView grid = (GridView) scan.findViewById(R.id.scan_gridview_video);
        // Waits up to 5 s for exactly one grid child; any other video in the folder would keep the
        // count from reaching one.
        TestSupport.idleUntil("the video list", 5000, () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        View pager = viewer.findViewById(R.id.pager);
        ((android.view.ViewGroup) pager).getChildAt(0).findViewById(R.id.hackyvideoicon).performClick();
        Intent player = shadowOf(viewer).getNextStartedActivity();
        // The player must receive the absolute path of REC1.mp4 in VIDEO_URL.
        assertEquals(new File(videos, "REC1.mp4").getAbsolutePath(), player.getStringExtra(ImagePagerVideo.VIDEO_URL));
        return player;
    }

    /**
     * Each pixel is stored as three interleaved bytes, shifted down by 128 to fit the signed byte
     * range jcodec uses, so 255 becomes 127 and 0 becomes -128; the 64x48 plane holds 9216 bytes.
     */
    private static Picture rgb(int color) {
        Picture picture = Picture.create(64, 48, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        for (int i = 0; i < data.length; i += 3) {
            data[i] = (byte) (Color.red(color) - 128);
            data[i + 1] = (byte) (Color.green(color) - 128);
            data[i + 2] = (byte) (Color.blue(color) - 128);
        }
        return picture;
    }

    /**
     * Returns 0 while no bitmap is shown, for example before the first frame. near(0, RED) is
     * false because the red channels differ by 255.
     */
    private static int center(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? TestSupport.at(((BitmapDrawable) drawable).getBitmap(), 0.5, 0.5) : 0;
    }

    @Test
    public void imagePagerVideoPlaysTheRecordingThroughLgAVPlayerAndStopsWhenLeft() throws Exception {
        Intent intent = playFromViewer("10.0.0.7");
        assertEquals(ImagePagerVideo.class.getName(), intent.getComponent().getClassName());
        ActivityController<ImagePagerVideo> player = Robolectric.buildActivity(ImagePagerVideo.class, intent).setup();
        ImageView frame = (ImageView) player.get().findViewById(R.id.video_frame);
        // Red and then blue must both appear, each within 5 s, so playback has to move forward
        // rather than show a single frame.
        TestSupport.idleUntil("red frames", 5000, () -> TestSupport.near(center(frame.getDrawable()), Color.RED));
        TestSupport.idleUntil("blue frames", 5000, () -> TestSupport.near(center(frame.getDrawable()), Color.BLUE));
        player.pause().stop().destroy();
        // After destroy, the player's Interface is cleared, and its position must not move over
        // 500 ms.
        assertNull(lgAVPlayer.getInstance().Interface);
        long at = lgAVPlayer.getInstance().GetCurTimeMs();
        TestSupport.idle(500);
        assertEquals(at, lgAVPlayer.getInstance().GetCurTimeMs());
        // A position under 2900 ms shows that playback stopped before the 3000 ms clip ran out,
        // rather than simply ending.
        assertTrue(at < 2900);
    }

    @Test
    public void ijkPlayRecordPlaysTheRecordingInTheIjkView() throws Exception {
        Intent intent = playFromViewer("192.168.199.23");
        assertEquals(IjkPlayRecord.class.getName(), intent.getComponent().getClassName());
        ActivityController<IjkPlayRecord> player = Robolectric.buildActivity(IjkPlayRecord.class, intent).setup();
        View view = player.get().findViewById(R.id.record_video_view);
        // The view is drawn and sampled at its centre each time, since this player renders into
        // its own view rather than an ImageView drawable.
        TestSupport.idleUntil("red frames", 5000, () -> TestSupport.near(TestSupport.at(TestSupport.draw(view), 0.5, 0.5), Color.RED));
        TestSupport.idleUntil("blue frames", 5000, () -> TestSupport.near(TestSupport.at(TestSupport.draw(view), 0.5, 0.5), Color.BLUE));
        player.pause().stop().destroy();
    }
}
