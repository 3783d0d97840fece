package com.zenvevan.newsurfacelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.zenvevan.lgwifilib.LogicWiFi;

import standin.Frames;

/**
 * Stand-in for the vendor's picture view: shows each ARGB frame LogicWiFi delivers (twice side by
 * side while EnableVR), and feeds it to the encoder that startHwEncoder starts.
 */
public class lgXxhView extends View {
    public boolean EnableVR = false;
    private volatile Bitmap frame;
    private volatile lgHwEncoder encoder;

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doFrame(LogicWiFi.lgFrameInFo InFo, byte[] FrameBuf) {
        frame = Frames.toBitmap(FrameBuf, InFo.Width, InFo.Height);
        lgHwEncoder current = encoder;
        if (current != null) {
            current.encode(frame);
        }
        invalidate();
    }

    public void startHwEncoder(int width, int height, lgHwEncoder.lgHwEncoderInterface listener) {
        encoder = new lgHwEncoder(width, height, listener);
    }

    public void stopHwEncoder() {
        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            Frames.draw(canvas, frame, EnableVR, false, getWidth(), getHeight());
        }
    }
}
