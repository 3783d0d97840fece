/*
 * Drives StartActivity under Robolectric while a Drone on loopback serves a JPEG and prints what
 * it receives into printed. The tests check three things: the pixels drawn on the surface view,
 * the lines read back from printed ("C" control frames, "S" SD commands, "P" parameters), and the
 * files written under FileManageSys's photo and video folders. Each test starts its drone and
 * activity through fly, and land tears both down afterwards. AirSld's stick values are static
 * fields, so the stick and tilt tests read them straight off the class.
 */
package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrinor.activity.MainActivity;
import com.melrinor.activity.StartActivity;
import com.melrinor.myview.AirSld;
import com.zenvevan.lgwifilib.LogicGuest;
import com.zenvevan.lgwifilib.LogicWiFi;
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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

import standin.Drone;
import standin.Frames;

/** StartActivity, the LogicWiFi flight screen, against the drone stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Holds the drone's output; expect, expectFlag and the tests read its lines through
     * TestSupport.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Drone drone;
    private ActivityController<StartActivity> flight;

    /**
     * Serves a 320x240 JPEG coloured left on its left half and right on its right half, passes
     * facts such as "sd=1" to the drone, then runs StartActivity through setup to a resumed,
     * visible state.
     */
    private StartActivity fly(int left, int right, String... facts) throws Exception {
        drone = TestSupport.drone(printed, TestSupport.jpeg(temp.newFile(), left, right, 320, 240), facts);
        flight = Robolectric.buildActivity(StartActivity.class).setup();
        return flight.get();
    }

    /**
     * Runs after each test, even one that failed. Either field may still be null if fly threw
     * before assigning it, so each is checked before its teardown.
     */
    @After
    public void land() {
        if (flight != null) {
            flight.pause().stop().destroy();
        }
        if (drone != null) {
            drone.close();
        }
    }

    /**
     * Waits up to 5 s until the view is laid out and pixel (1, 1) of its drawing is nonzero, which
     * shows a frame has been drawn. It then draws the view once more for the caller.
     */
    private Bitmap picture(StartActivity activity) {
        View view = activity.findViewById(R.id.surfaceview);
        TestSupport.idleUntil("a picture", 5000, () -> view.getWidth() > 0 && TestSupport.draw(view).getPixel(1, 1) != 0);
        return TestSupport.draw(view);
    }

    private void expect(String line) {
        TestSupport.expect(printed, line);
    }

    /** Waits for a control frame whose flag byte has flag set, and checks every frame's byte 6. */
    private void expectFlag(int flag) {
        TestSupport.idleUntil("flag " + flag, 5000, () -> {
            for (String line : TestSupport.lines(printed)) {
                // Splitting on spaces puts "C" at index 0, so the frame bytes sit at indexes 1..8
                // and index 6 is the flag byte; in "C 66 80 80 80 80 50 50 99" the flag is 0x50.
                if (line.startsWith("C ") && (Integer.parseInt(line.split(" ")[6], 16) & flag) != 0) {
                    return true;
                }
            }
            return false;
        });
        for (String line : TestSupport.lines(printed)) {
            if (line.startsWith("C ")) {
                String[] b = line.split(" ");
                int check = 0;
                // Index 7 must be the XOR of indexes 2..6. For "C 66 81 83 04 7e 00 78 99":
                // 81^83=02, ^04=06, ^7e=78, ^00=78.
                for (int i = 2; i <= 6; i++) {
                    check ^= Integer.parseInt(b[i], 16);
                }
                assertEquals(line, Integer.parseInt(b[7], 16), check);
            }
        }
    }

    @Test
    public void showsTheDronesPicture() throws Exception {
        // The quarter points fall in the middle of each coloured half, away from the seam where
        // JPEG blurring could mix the colours.
        Bitmap shown = picture(fly(Color.RED, Color.BLUE));
        assertTrue(TestSupport.near(TestSupport.at(shown, 0.25, 0.5), Color.RED));
        assertTrue(TestSupport.near(TestSupport.at(shown, 0.75, 0.5), Color.BLUE));
    }

    @Test
    public void onSendsControlFramesWithTheTrimsAndTheButtonsFlagsAndOffStopsThem() throws Exception {
        // The trims are committed before fly, so they are already stored when StartActivity is
        // created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("elev", 3).putInt("rudd", -2).putInt("aile", 1).putInt("thro", 4).commit();
        StartActivity activity = fly(Color.GRAY, Color.GRAY);
        // The test waits for streamFormat 1, taken as the sign that the link is up, before it
        // presses on.
        TestSupport.idleUntil("the link", 5000, () -> activity.streamFormat == 1);
        TestSupport.click(activity, R.id.on);
        expect("C 66 81 83 04 7e 00 78 99");
        // Each button must raise its own bit in the flag byte. Every expectFlag call also rechecks
        // the XOR byte of every frame seen so far.
        int[][] buttons = {{R.id.takeoff, 0x01}, {R.id.landing, 0x02}, {R.id.stop, 0x04}, {R.id.roll, 0x08},
                {R.id.nohead, 0x10}, {R.id.hide, 0x40}, {R.id.checkout, 0x80}};
        for (int[] button : buttons) {
            TestSupport.click(activity, button[0]);
            expectFlag(button[1]);
        }
        // After all seven presses only the nohead bit (0x10) and the hide bit (0x40) remain, and
        // 0x10|0x40 gives 0x50.
        expect("C 66 80 80 80 80 50 50 99");
        TestSupport.offStopsTheFrames(activity, printed);
        // on again: hide, still on, keeps its bit; headless, turned off while off, has none
        TestSupport.click(activity, R.id.on);
        expect("C 66 80 80 80 80 40 40 99");
    }

    /** Drags the right stick from its knob to (x, y), and moves there again once its values changed. */
    private static void drag(AirSld stick, float x, float y) {
        // The press lands on the knob's centre, taken as currentX plus half the radius on both
        // axes.
        float knob = stick.currentX + stick.radius / 2f;
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, knob, knob, 0));
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        // 128 is the centre value of each axis; the wait ends once either axis has moved.
        TestSupport.idleUntil("the stick", 2000, () -> AirSld.aile != 128 || AirSld.elev != 128);
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
    }

    /**
     * Sends one accelerometer event with values {forward, side, 0} to the registered listeners.
     * Values near 9.8 put all of gravity on one axis.
     */
    private static void tilt(SensorManager sensors, float forward, float side) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {forward, side, 0}).build());
    }

    @Test
    public void theStickAndTheTiltStayOnTheirSideAtTheEdgesOfEachSpeed() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager starts with no accelerometer, and tilt needs getDefaultSensor
        // to find one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Robolectric.buildActivity(MainActivity.class).setup();
        StartActivity activity = fly(Color.GRAY, Color.GRAY);
        AirSld stick = StartActivity.show2;
        // Dragging to (middle, airsize) pulls the stick straight down, and dragging to (0, middle)
        // pulls it straight left.
        float middle = stick.airsize / 2;
        // speed 30 spans 90..165: the bottom and left edges are the low end
        drag(stick, middle, stick.airsize);
        assertEquals(90, AirSld.elev);
        stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, middle, 0));
        // Releasing must bring elev back to 128 before the sideways drag, so that each drag starts
        // from the centre.
        TestSupport.idleUntil("the stick back", 2000, () -> AirSld.elev == 128);
        drag(stick, 0, middle);
        assertEquals(90, AirSld.aile);

        // Gravity mode turns on tilt steering. After three speed presses, a full tilt hits the
        // same 90..165 ends as the stick did.
        TestSupport.click(activity, R.id.gravity);
        for (int press = 0; press < 3; press++) {
            TestSupport.click(activity, R.id.speed);
        }
        tilt(sensors, 9.5f, -9.5f);
        assertEquals(90, AirSld.elev);
        assertEquals(90, AirSld.aile);
        tilt(sensors, -9.5f, 9.5f);
        assertEquals(165, AirSld.elev);
        assertEquals(165, AirSld.aile);
        tilt(sensors, 9f, 0);
        assertEquals(90, AirSld.elev);
        // One more speed press lowers the forward end that the same tilt reaches, from 90 to 65.
        TestSupport.click(activity, R.id.speed);
        tilt(sensors, 9f, 0);
        assertEquals(65, AirSld.elev);
        // The second gravity click leaves tilt steering as it was found.
        TestSupport.click(activity, R.id.gravity);
    }

    @Test
    public void takePhotoSavesTheCurrentPictureAndAsksTheSdCard() throws Exception {
        StartActivity activity = fly(Color.GREEN, Color.GREEN);
        // picture waits for a frame to be drawn, so there is a picture to save.
        picture(activity);
        TestSupport.click(activity, R.id.takephoto);
        expect("S photo 1");
        List<File> photos = TestSupport.files(FileManageSys.get_snapshot_path(), ".jpg");
        assertEquals(1, photos.size());
        Bitmap photo = BitmapFactory.decodeFile(photos.get(0).getPath());
        // The saved photo keeps the 320-pixel width of the JPEG that fly serves.
        assertEquals(320, photo.getWidth());
        assertTrue(TestSupport.near(TestSupport.at(photo, 0.5, 0.5), Color.GREEN));
    }

    @Test
    public void videoTwiceRecordsAnMp4WithItsThumbnailAndTheSdCardRecords() throws Exception {
        StartActivity activity = fly(Color.BLUE, Color.BLUE, "sd=1");
        picture(activity);
        TestSupport.click(activity, R.id.video);
        expect("S record start");
        // RecordState reads 2 while recording and 0 when idle.
        TestSupport.idleUntil("recording", 10000, () -> LogicWiFi.getInstance().RecordState() == 2);
        TextView time = (TextView) activity.findViewById(R.id.record_tv);
        // The label must reach 00:02, so at least two seconds are recorded before stopping.
        TestSupport.idleUntil("the record time", 10000, () -> time.getText().toString().equals("00:02"));
        TestSupport.click(activity, R.id.video);
        expect("S record stop");
        TestSupport.idleUntil("the end of recording", 10000, () -> LogicWiFi.getInstance().RecordState() == 0);
        List<File> videos = TestSupport.files(FileManageSys.get_record_path(), ".mp4");
        assertEquals(1, videos.size());
        Picture first = FrameGrab.createFrameGrab(NIOUtils.readableChannel(videos.get(0))).getNativeFrame();
        // The first frame is 1280x720, not the 320x240 being served.
        assertEquals(1280, first.getCroppedWidth());
        assertEquals(720, first.getCroppedHeight());
        assertTrue(TestSupport.near(TestSupport.at(Frames.toBitmap(first), 0.5, 0.5), Color.BLUE));
        // The thumbnail shares the video's name with .jpg and must not be empty.
        assertTrue(new File(videos.get(0).getPath().replace(".mp4", ".jpg")).length() > 0);
    }

    @Test
    public void gesturesTakeAPhotoOnGreenAndStartRecordingOnBlue() throws Exception {
        StartActivity activity = fly(Color.GREEN, Color.GREEN);
        picture(activity);
        TestSupport.click(activity, R.id.vga);
        TestSupport.idleUntil("the gesture photo", 20000,
                () -> !TestSupport.files(FileManageSys.get_snapshot_path(), ".jpg").isEmpty());
        // A new drone serving blue changes the picture the gesture passes see, without restarting
        // the activity.
        drone.close();
        drone = TestSupport.drone(printed, TestSupport.jpeg(temp.newFile(), Color.BLUE, Color.BLUE, 320, 240));
        TestSupport.idleUntil("the gesture recording", 25000,
                () -> !TestSupport.files(FileManageSys.get_record_path(), ".mp4").isEmpty());
        // The second vga click turns gestures off again before teardown.
        TestSupport.click(activity, R.id.vga);
    }

    @Test
    public void gesturePassesRunOneAtATimeEvenWhenStartedTwice() {
        Bitmap red = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteBuffer argb = ByteBuffer.allocate(red.getByteCount());
        red.copyPixelsToBuffer(argb);
        LogicGuest guest = LogicGuest.getInstance();
        int[] results = new int[1];
        // Each finished pass bumps the counter, so passes running side by side would push it past
        // the time bound.
        guest.setCallbackGuestListener(state -> results[0]++);
        guest.setFrame(argb.array(), 32, 24, 1.0f);
        long start = System.nanoTime();
        guest.startGuest();
        guest.startGuest();
        TestSupport.idle(1000);
        guest.stopGuest();
        // a pass takes 100 ms
        assertTrue(results[0] + " passes", results[0] <= (System.nanoTime() - start) / 100_000_000);
    }

    @Test
    public void threeDSplitsThePictureAndMirrorSetsTheParameter() throws Exception {
        StartActivity activity = fly(Color.RED, Color.BLUE);
        picture(activity);
        TestSupport.click(activity, R.id.d3);
        Bitmap split = TestSupport.draw(activity.findViewById(R.id.surfaceview));
        // In 3D the picture is drawn twice side by side, so the four quarter centres alternate
        // red, blue, red, blue.
        double[] xs = {0.125, 0.375, 0.625, 0.875};
        int[] colors = {Color.RED, Color.BLUE, Color.RED, Color.BLUE};
        for (int i = 0; i < xs.length; i++) {
            assertTrue("at " + xs[i], TestSupport.near(TestSupport.at(split, xs[i], 0.5), colors[i]));
        }
        TestSupport.click(activity, R.id.rev);
        expect("P 1 06");
        // The mirror click must send exactly the line "P 1 06" and never "P 2 06".
        assertFalse(TestSupport.lines(printed).contains("P 2 06"));
    }
}
