/*
 * Robolectric tests of the flight screen, IjkStartActivity, against a Drone server on loopback.
 * Each test first writes a two-coloured camera JPEG and starts a Drone with it, passing any extra
 * facts. It then opens the flight screen from home with device_ip set to 127.0.0.1. Tests check
 * the drawn video view, the lines the Drone prints into a shared buffer, the files saved to the
 * snapshot and record folders, and static state after teardown. land always destroys the activity
 * before closing the Drone. One test drives FirmwareUpdateManager directly against a plain
 * ServerSocket instead of a Drone.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import com.melrinor.activity.IjkStartActivity;
import com.melrinor.activity.MainActivity;
import com.melrinor.activity.WifiStateReceiver;
import com.zenvevan.lgwifilib.FirmwareUpdateManager;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.utils.FileManageSys;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Drone;
import standin.Frames;

/** IjkStartActivity, the flight screen of 192.168.199.x, against the drone stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class IjkFlightTest {
    /**
     * Each test gets a fresh directory for its camera JPEG, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Collects everything the Drone prints. JUnit makes a new instance per test, so the buffer
     * starts empty each time.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Drone drone;
    /**
     * Tests set these fields; a null field means land has nothing to tear down.
     */
    private ActivityController<IjkStartActivity> flight;

    /**
     * Writes a JPEG split into left and right colours and starts a Drone on it. TestSupport.drone
     * appends the JPEG path after the facts and retries up to 50 times while the ports are still
     * bound.
     */
    private Drone drone(int left, int right, int width, int height, String... facts) throws Exception {
        return TestSupport.drone(printed, TestSupport.jpeg(temp.newFile(), left, right, width, height), facts);
    }

    /** Opens the flight screen from home, as the app does on a 192.168.199.x network. */
    private IjkStartActivity fly() throws Exception {
        // A 192.168.199.x address makes home's start button open IjkStartActivity, and device_ip
        // points the screen at the loopback address where the Drone listens.
        TestSupport.wifi(RuntimeEnvironment.getApplication(), "192.168.199.23", -50);
        TestSupport.prefs(RuntimeEnvironment.getApplication(), "test_info").edit().putString("device_ip", "127.0.0.1").commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.click(home, R.id.start);
        Intent start = shadowOf(home).getNextStartedActivity();
        // The screen is built from the very intent home started, so its extras carry over; the
        // controller is kept for land.
        flight = Robolectric.buildActivity(IjkStartActivity.class, start).setup();
        return flight.get();
    }

    @After
    public void land() {
        // The activity is torn down first, while the Drone is still answering.
        if (flight != null) {
            flight.pause().stop().destroy();
        }
        if (drone != null) {
            drone.close();
        }
    }

    /**
     * Decoding runs asynchronously, so this waits up to 10 s for the view to be laid out and for
     * the pixel at a quarter of its width and half its height to match. On a 320-wide view that
     * sample is at x = 80, inside the left half.
     */
    private static Bitmap picture(IjkStartActivity activity, int color) {
        View view = activity.findViewById(R.id.video_view);
        TestSupport.idleUntil("the picture", 10000, () -> view.getWidth() > 0
                && TestSupport.near(TestSupport.at(TestSupport.draw(view), 0.25, 0.5), color));
        return TestSupport.draw(view);
    }

    private void expect(String line) {
        TestSupport.expect(printed, line);
    }

    /**
     * Waits up to 20 s for a non-empty file with the suffix, then requires exactly one such file
     * whose name starts with prefix; the assertion message is the file's name.
     */
    private static File photo(String folder, String prefix, String suffix) {
        TestSupport.idleUntil(prefix + suffix, 20000, () -> !TestSupport.files(folder, suffix).isEmpty());
        List<File> files = TestSupport.files(folder, suffix);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName(), files.get(0).getName().startsWith(prefix));
        return files.get(0);
    }

    @Test
    public void showsTheDronesPictureAndRotateTurnsIt() throws Exception {
        drone = drone(Color.RED, Color.BLUE, 320, 240);
        IjkStartActivity activity = fly();
        Bitmap shown = picture(activity, Color.RED);
        // Blue on the right shows that the picture is neither mirrored nor turned.
        assertTrue(TestSupport.near(TestSupport.at(shown, 0.75, 0.5), Color.BLUE));
        TestSupport.click(activity, R.id.rev);
        // The view is drawn straight after the tap without waiting, so the turn must take effect
        // at once; the halves swap sides.
        Bitmap turned = TestSupport.draw(activity.findViewById(R.id.video_view));
        assertTrue(TestSupport.near(TestSupport.at(turned, 0.25, 0.5), Color.BLUE));
        assertTrue(TestSupport.near(TestSupport.at(turned, 0.75, 0.5), Color.RED));
    }

    @Test
    public void onSendsControlFramesAndOffStopsThem() throws Exception {
        // Grey on both halves makes the picture check independent of orientation.
        drone = drone(Color.GRAY, Color.GRAY, 320, 240);
        IjkStartActivity activity = fly();
        picture(activity, Color.GRAY);
        TestSupport.click(activity, R.id.on);
        // Each tap must make the Drone print exactly this line; only the text is compared.
        expect("C 66 80 80 00 80 00 80 99");
        TestSupport.click(activity, R.id.takeoff);
        expect("C 66 80 80 00 80 01 81 99");
        // Turns the controls off, waits 1.5 s, counts the lines, taps nohead and sleeps 0.5 s; any
        // new line fails the test.
        TestSupport.offStopsTheFrames(activity, printed);
    }

    /** A photo taken once the board has answered, with a green camera of the given size. */
    private Bitmap photoWithBoard(String cpu, int cameraWidth, int cameraHeight) throws Exception {
        // The cpu and pix facts make the Drone answer the board query with those values.
        drone = drone(Color.GREEN, Color.GREEN, cameraWidth, cameraHeight, "cpu=" + cpu, "pix=1");
        IjkStartActivity activity = fly();
        picture(activity, Color.GREEN);
        // Gives the board reply time to arrive before the photo is taken, since the reply decides
        // the photo's size.
        TestSupport.idle(1500);
        TestSupport.click(activity, R.id.takephoto);
        File photo = photo(FileManageSys.get_snapshot_path(), "PIC", ".jpg");
        // The toast is checked after the file appears, so a saved file with no confirmation still
        // fails within 3 s.
        TestSupport.idleUntil("the toast", 3000, () -> "Save successfully ...".equals(ShadowToast.getTextOfLatestToast()));
        return BitmapFactory.decodeFile(photo.getPath());
    }

    @Test
    public void theBoardReplyMakesPhotos1280x720() throws Exception {
        // With board cpu 7, a 320x240 camera still yields a 1280x720 photo, so the frame is scaled
        // up; the green centre shows it is the camera's picture.
        Bitmap saved = photoWithBoard("7", 320, 240);
        assertEquals(1280, saved.getWidth());
        assertEquals(720, saved.getHeight());
        assertTrue(TestSupport.near(TestSupport.at(saved, 0.5, 0.5), Color.GREEN));
    }

    @Test
    public void anotherBoardWithASmallCameraMakesPhotos640x480() throws Exception {
        // With board cpu 3, a 640x480 camera yields a photo of the same 640x480 size.
        Bitmap saved = photoWithBoard("3", 640, 480);
        assertEquals(640, saved.getWidth());
        assertEquals(480, saved.getHeight());
    }

    @Test
    public void videoTwiceRecordsAnMp4AndItsPicture() throws Exception {
        drone = drone(Color.BLUE, Color.BLUE, 320, 240);
        IjkStartActivity activity = fly();
        picture(activity, Color.BLUE);
        TestSupport.click(activity, R.id.video);
        String videos = FileManageSys.get_record_path();
        // The first tap writes a REC picture into the record folder while recording is still
        // running.
        File still = photo(videos, "REC", ".jpg");
        TestSupport.idle(1500);
        TestSupport.click(activity, R.id.video);
        // The MP4 shares the picture's path. replace changes every ".jpg" in the path, which is
        // only correct while the folder names contain none.
        String mp4 = still.getPath().replace(".jpg", ".mp4");
        // The recording counts as finished once its path has been handed to
        // MediaScannerConnection, which the shadow records.
        TestSupport.idleUntil("the recording", 10000, () -> ShadowMediaScannerConnection.getSavedPaths().contains(mp4));
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(new File(mp4))).getNativeFrame();
        // The recording is 640x480 although the camera is 320x240.
        assertEquals(640, first.getCroppedWidth());
        assertEquals(480, first.getCroppedHeight());
        assertTrue(TestSupport.near(TestSupport.at(Frames.toBitmap(first), 0.5, 0.5), Color.BLUE));
    }

    @Test
    public void leavingTheScreenStopsTheRecordTimerGesturesAndRoll() throws Exception {
        drone = drone(Color.GRAY, Color.GRAY, 320, 240);
        IjkStartActivity activity = fly();
        picture(activity, Color.GRAY);
        TestSupport.click(activity, R.id.video);
        TestSupport.click(activity, R.id.vga);
        // Starts the record timer, gesture recognition (vga) and roll together, then idles so that
        // all three are running.
        TestSupport.click(activity, R.id.roll);
        TestSupport.idle(500);
        flight.pause().stop().destroy();
        // Cleared so that land does not destroy the activity a second time.
        flight = null;
        assertFalse(LogicGuest.getInstance().isGuestStart);
        assertFalse(IjkStartActivity.rollBool);
        // sec is read after destroy, then the test sleeps 1.5 s of real time without running the
        // main looper; a counter still advancing on any thread would change it.
        int sec = activity.sec;
        TestSupport.pause(1500);
        assertEquals(sec, activity.sec);
    }

    /** The board query against a device that splits its reply over two reads. */
    @Test
    public void theBoardQueryReadsASplitReply() throws Exception {
        // The listener may run off the test thread; CopyOnWriteArrayList lets idleUntil iterate
        // while it adds.
        List<Integer> states = new CopyOnWriteArrayList<>();
        // A local array lets the lambda write the board values despite the effectively-final rule.
        int[] board = new int[2];
        try (ServerSocket device = new ServerSocket(9999, 1, InetAddress.getLoopbackAddress())) {
            FirmwareUpdateManager query = new FirmwareUpdateManager(RuntimeEnvironment.getApplication(), "127.0.0.1");
            query.mGetBordId = (cpu, pix) -> {
                board[0] = cpu;
                board[1] = pix;
            };
            // startUpDate is called only after Connected is reported, so the query goes out over
            // an open link.
            query.setOnSocketConnectListener(state -> {
                states.add(state);
                if (state == FirmwareUpdateManager.Connected) {
                    query.startUpDate();
                }
            });
            try (Socket link = device.accept()) {
                // The device writes five bytes of its own before the manager has reported
                // Connected.
                link.getOutputStream().write("hello".getBytes());
                TestSupport.idleUntil("the link", 3000, () -> states.contains(FirmwareUpdateManager.Connected));
                // Reads whatever query the manager sent; its content is not checked.
                link.getInputStream().read(new byte[64]);
                byte[] reply = {'C', 'm', 'd', 0, 1, 0, 11, 0, 5, 1, 0, 0, 0, 0, 0, 0, 0, 7, 1, 0};
                // The 20-byte reply is sent as 12 bytes, a flush and a 200 ms gap, then the last
                // 8, so the two parts arrive in separate reads. The callback must still report cpu
                // 7 and pix 1, which only works if the reader joins both parts.
                link.getOutputStream().write(reply, 0, 12);
                link.getOutputStream().flush();
                TestSupport.pause(200);
                link.getOutputStream().write(reply, 12, 8);
                TestSupport.idleUntil("the board", 3000, () -> board[0] == 7 && board[1] == 1);
            }
        }
    }

    @Test
    public void aGreenGestureTakesAPhotoAfterTheCountdown() throws Exception {
        drone = drone(Color.GREEN, Color.GREEN, 320, 240);
        IjkStartActivity activity = fly();
        picture(activity, Color.GREEN);
        // frames reach the recognizer once playback is prepared; until then it holds the last
        // screen's frame
        TestSupport.idle(1000);
        // The first vga tap starts recognition. The photo wait of up to 20 s covers the countdown,
        // and the second tap turns recognition off again.
        TestSupport.click(activity, R.id.vga);
        photo(FileManageSys.get_snapshot_path(), "PIC", ".jpg");
        TestSupport.click(activity, R.id.vga);
    }

    @Test
    public void thePictureComesBackWhenTheDroneRestarts() throws Exception {
        drone = drone(Color.RED, Color.RED, 320, 240);
        IjkStartActivity activity = fly();
        picture(activity, Color.RED);
        // The Drone is closed and replaced while the screen stays open; the new one binds the same
        // ports once they are freed.
        drone.close();
        TestSupport.pause(1500);
        drone = drone(Color.BLUE, Color.BLUE, 320, 240);
        // Blue proves the picture came from the new Drone without the screen being reopened.
        picture(activity, Color.BLUE);
    }

    @Test
    public void theWifiIconFollowsTheBroadcastsWhileTheScreenIsShown() throws Exception {
        drone = drone(Color.GRAY, Color.GRAY, 320, 240);
        IjkStartActivity activity = fly();
        ImageView icon = (ImageView) activity.findViewById(R.id.wifi_state);
        // A separate receiver computes the level for the -50 rssi set in fly; it must be above 0
        // for the later check against 0 to mean anything.
        int strength = new WifiStateReceiver(activity, icon).getStrength(activity);
        assertTrue(strength > 0);
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        TestSupport.idleUntil("the level", 2000, () -> icon.getDrawable().getLevel() == strength);
        // A DISCONNECTED network state must drop the icon to level 0.
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true,
                NetworkInfo.State.DISCONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        TestSupport.idleUntil("level 0", 2000, () -> icon.getDrawable().getLevel() == 0);
        // While paused, an RSSI broadcast must leave the level at 0. The screen is resumed
        // afterwards so that land's pause, stop and destroy start from the resumed state.
        flight.pause();
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        TestSupport.idle(200);
        assertEquals(0, icon.getDrawable().getLevel());
        flight.resume();
    }
}
