package com.zenvevan.newsurfacelib;

import android.graphics.Bitmap;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.VideoEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.Frames;

/**
 * Stand-in for the vendor's hardware H.264 encoder: encodes the pictures it is given at its size
 * with jcodec on its own thread, dropping pictures while busy. The listener gets the SPS and PPS
 * once, then each frame's slices (Annex B) with a rising positive pts in microseconds, and
 * lgHwEncoderStop after the last frame. Times are real ones (java.time), not Robolectric's paused
 * clock.
 */
public class lgHwEncoder {

    public interface lgHwEncoderInterface {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);
        void lgHwEncoderH264(byte[] data, long pts, int index);
        void lgHwEncoderStop();
    }

    private static final byte[] START = {0, 0, 0, 1};
    private final int width, height;
    private final lgHwEncoderInterface listener;
    private final H264Encoder encoder = H264Encoder.createH264Encoder();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final AtomicBoolean busy = new AtomicBoolean();
    private final Instant start = Instant.now();
    private boolean spsPpsSent;
    private int index;

    public lgHwEncoder(int width, int height, lgHwEncoderInterface listener) {
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    public void encode(Bitmap picture) {
        if (worker.isShutdown() || !busy.compareAndSet(false, true)) {
            return;
        }
        final Bitmap scaled = Bitmap.createScaledBitmap(picture, width, height, true);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    encodeNow(scaled);
                } finally {
                    busy.set(false);
                }
            }
        });
    }

    private void encodeNow(Bitmap picture) {
        VideoEncoder.EncodedFrame frame = encoder.encodeFrame(Frames.toPicture(picture),
                ByteBuffer.allocate(width * height * 3));
        ByteBuffer data = frame.getData();
        ByteArrayOutputStream slices = new ByteArrayOutputStream();
        byte[] sps = null, pps = null;
        ByteBuffer nal;
        while ((nal = H264Utils.nextNALUnit(data)) != null) {
            byte[] bytes = new byte[nal.remaining()];
            nal.get(bytes);
            int type = bytes[0] & 0x1f;
            if (type == 7) {
                sps = bytes;
            } else if (type == 8) {
                pps = bytes;
            } else {
                slices.write(START, 0, START.length);
                slices.write(bytes, 0, bytes.length);
            }
        }
        if (!spsPpsSent) {
            if (sps == null || pps == null) {
                return;
            }
            spsPpsSent = true;
            listener.lgHwEncoderSpsPps(sps, pps, width, height);
        }
        long pts = ChronoUnit.MICROS.between(start, Instant.now()) + 1;
        listener.lgHwEncoderH264(slices.toByteArray(), pts, index++);
    }

    /** Ends after the frame being encoded, then calls lgHwEncoderStop on the encoder's thread. */
    public void stop() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                listener.lgHwEncoderStop();
            }
        });
        worker.shutdown();
    }
}
