package com.melrinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.shadows.ShadowWifiInfo;

import standin.Drone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers the tests share: waiting on the paused main looper, pictures, and the phone's Wi-Fi. */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds, letting background threads post to it. Time
     * is counted in real sleeps: under Robolectric System.currentTimeMillis is the paused clock.
     */
    public static void idleUntil(String what, long timeoutMs, BooleanSupplier condition) {
        for (long waited = 0; ; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (waited > timeoutMs) {
                fail("timed out waiting for " + what);
            }
            pause(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for about ms of real time. */
    public static void idle(long ms) {
        for (long waited = 0; waited < ms; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** A real sleep; SystemClock.sleep only moves Robolectric's paused clock. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A solid-colour JPEG, the left half in left and the right half in right. */
    public static File jpeg(File file, int left, int right, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, width / 2, height);
        canvas.drawColor(left);
        canvas = new Canvas(bitmap);
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The view as drawn, at its laid-out size. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sets the phone's Wi-Fi address and signal. */
    public static void wifi(Context context, String address, int rssi) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(info).setRssi(rssi);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    public static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The drone stand-in on loopback with camera as its picture and the given facts, printing into
     * printed; waits while the last one's ports are let go.
     */
    public static Drone drone(ByteArrayOutputStream printed, File camera, String... facts) throws IOException {
        String[] args = Arrays.copyOf(facts, facts.length + 1);
        args[facts.length] = camera.getPath();
        for (int attempt = 0; ; attempt++) {
            Drone drone = new Drone(args, new PrintStream(printed, true));
            try {
                drone.start();
                return drone;
            } catch (BindException e) {
                drone.close();
                if (attempt == 50) {
                    throw e;
                }
                pause(100);
            }
        }
    }

    public static List<String> lines(ByteArrayOutputStream printed) {
        return new ArrayList<>(Arrays.asList(printed.toString().split("\n")));
    }

    /** The files in folder whose names end in suffix. */
    public static List<File> files(String folder, String suffix) {
        List<File> found = new ArrayList<>();
        File[] all = new File(folder).listFiles();
        for (File file : all == null ? new File[0] : all) {
            if (file.getName().endsWith(suffix) && file.length() > 0) {
                found.add(file);
            }
        }
        return found;
    }

    /** The colour of the pixel at the given fractions of the bitmap's width and height. */
    public static int at(Bitmap bitmap, double x, double y) {
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    /** True when the colour is near the expected one in each channel. */
    public static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 60
                && Math.abs(Color.green(color) - Color.green(expected)) < 60
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
    }

    /** Waits until the drone has printed line. */
    public static void expect(ByteArrayOutputStream printed, String line) {
        idleUntil(line, 5000, () -> lines(printed).contains(line));
    }

    /** Turns the controls off, then changes the flag byte: the drone must print no more frames. */
    public static void offStopsTheFrames(Activity flight, ByteArrayOutputStream printed) {
        click(flight, R.id.on);
        idle(1500);
        int sent = lines(printed).size();
        click(flight, R.id.nohead);
        pause(500);
        assertEquals(sent, lines(printed).size());
    }
}
