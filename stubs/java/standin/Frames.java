package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;

/**
 * Stand-in helper, not vendor code: the picture conversions the stand-ins share. "ARGB bytes" are
 * an ARGB_8888 bitmap's pixels as Bitmap.copyPixelsToBuffer lays them out.
 */
public class Frames {

    public static byte[] toBytes(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public static Bitmap toBitmap(byte[] argb, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
        return bitmap;
    }

    /** The bitmap as jcodec YUV, its size rounded up to whole 16-pixel blocks and cropped back. */
    public static Picture toPicture(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int pw = (w + 15) & ~15, ph = (h + 15) & ~15;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Picture rgb = Picture.create(pw, ph, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int y = 0; y < ph; y++) {
            for (int x = 0; x < pw; x++) {
                int p = pixels[Math.min(y, h - 1) * w + Math.min(x, w - 1)];
                int i = (y * pw + x) * 3;
                data[i] = (byte) (((p >> 16) & 0xff) - 128);
                data[i + 1] = (byte) (((p >> 8) & 0xff) - 128);
                data[i + 2] = (byte) ((p & 0xff) - 128);
            }
        }
        Picture yuv = Picture.createCropped(pw, ph, ColorSpace.YUV420J, new org.jcodec.common.model.Rect(0, 0, w, h));
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
        return yuv;
    }

    public static Bitmap toBitmap(Picture picture) {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        int w = picture.getCroppedWidth(), h = picture.getCroppedHeight();
        byte[] data = rgb.getPlaneData(0);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = (y * picture.getWidth() + x) * 3;
                pixels[y * w + x] = 0xff000000 | ((data[i] + 128) << 16) | ((data[i + 1] + 128) << 8) | (data[i + 2] + 128);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Draws the frame over a w x h view: turned 180 degrees when rotate, twice side by side when vr. */
    public static void draw(Canvas canvas, Bitmap frame, boolean vr, boolean rotate, int w, int h) {
        canvas.save();
        if (rotate) {
            canvas.rotate(180, w / 2f, h / 2f);
        }
        if (vr) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, w / 2, h), null);
            canvas.drawBitmap(frame, null, new Rect(w / 2, 0, w, h), null);
        } else {
            canvas.drawBitmap(frame, null, new Rect(0, 0, w, h), null);
        }
        canvas.restore();
    }
}
