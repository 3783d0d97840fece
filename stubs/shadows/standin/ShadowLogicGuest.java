package standin;

import android.graphics.Color;
import android.graphics.Rect;

import com.zenvevan.lgwifilib.LogicGuest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the vendor's native gesture library, as a Robolectric shadow of LogicGuest's
 * native methods: a frame that is mostly red is "OK", mostly green "YES", mostly blue
 * "SHOUZHANG", anything else "" (no gesture). A pass takes about 100 ms, as a real recognizer's.
 */
@Implements(LogicGuest.class)
public class ShadowLogicGuest {
    private static final String[] GESTURES = {"OK", "YES", "SHOUZHANG"};

    @Implementation
    protected void initGuest() {
    }

    @Implementation
    protected void closeGuest() {
    }

    @Implementation
    protected Rect getFaceRect() {
        return null;
    }

    /** argb holds ARGB_8888 pixels in the bitmap's own layout, as Bitmap.copyPixelsToBuffer gives them. */
    @Implementation
    protected String startProcess(byte[] argb, int width, int height, float scalSize) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            return "";
        }
        int[] pixels = new int[width * height];
        Frames.toBitmap(argb, width, height).getPixels(pixels, 0, width, 0, 0, width, height);
        int[] dominant = new int[3];
        for (int p : pixels) {
            int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            if (r > g + 60 && r > b + 60) {
                dominant[0]++;
            } else if (g > r + 60 && g > b + 60) {
                dominant[1]++;
            } else if (b > r + 60 && b > g + 60) {
                dominant[2]++;
            }
        }
        for (int c = 0; c < 3; c++) {
            if (dominant[c] * 2 > pixels.length) {
                return GESTURES[c];
            }
        }
        return "";
    }
}
