package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.zenvevan.newsurfacelib.lgHwEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.DroneLink;
import standin.Frames;
import standin.Mp4Player;
import standin.Mp4Writer;

/**
 * Stand-in for the ijkplayer fork's video view. An "rtsp://host:port/..." path is played from the
 * drone stand-in's TCP link at host:port: each JPEG picture is shown (turned 180 degrees, or twice
 * side by side, as set), handed on as ARGB bytes once setOutputVideo(true), and can be saved as a
 * photo or recorded as an MP4 (jcodec). A local file is played as an MP4. Listener calls arrive
 * on the main looper.
 */
public class IjkVideoView extends View {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView iv);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView iv, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView iv);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView iv, byte[] data);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView iv, byte[] data, int width, int height, int pixelFormat);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView iv, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView iv, int result, String filepath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView iv, int result, String filepath);
        }
    }

    /** Pixel-format code handed with each frame: ARGB_8888 bytes. */
    public static final int PIXEL_FORMAT_ARGB_8888 = 1;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IVideoView.OnPreparedListener onPrepared;
    private IVideoView.OnErrorListener onError;
    private IVideoView.OnCompletionListener onCompletion;
    private IVideoView.OnReceivedRtcpSrDataListener onRtcpSrData;
    private IVideoView.OnReceivedFrameListener onFrame;
    private IVideoView.OnReceivedDataListener onData;
    private IVideoView.OnTookPictureListener onTookPicture;
    private IVideoView.OnRecordVideoListener onRecordVideo;
    private String path;
    private int render, aspectRatio, videoRotation;
    private IjkMpOptions options;
    private volatile boolean outputVideo, rotation180, vrMode;
    private volatile Bitmap frame;
    private volatile DroneLink link;
    private AtomicBoolean stopped = new AtomicBoolean(true);
    private volatile lgHwEncoder recorder;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) { onPrepared = l; }
    public void setOnErrorListener(IVideoView.OnErrorListener l) { onError = l; }
    public void setOnCompletionListener(IVideoView.OnCompletionListener l) { onCompletion = l; }
    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) { onRtcpSrData = l; }
    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) { onFrame = l; }
    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) { onData = l; }
    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) { onTookPicture = l; }
    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) { onRecordVideo = l; }
    /**
     * The render choice is stored but never read, and every frame is drawn by onDraw on this View.
     * ijkplayer's IjkVideoView instead uses this value to pick a SurfaceView or a TextureView to
     * render into.
     */
    public void setRender(int render) { this.render = render; }
    public void setAspectRatio(int aspectRatio) { this.aspectRatio = aspectRatio; }
    public void setVideoRotation(int degree) { videoRotation = degree; }
    public void setOptions(IjkMpOptions options) { this.options = options; }
    public void setOutputVideo(boolean output) { outputVideo = output; }
    public void setRotation180(boolean rotate) { rotation180 = rotate; invalidate(); }
    public boolean isRotation180() { return rotation180; }
    public void setVrMode(boolean vr) { vrMode = vr; invalidate(); }
    public boolean isVrMode() { return vrMode; }
    /**
     * Background play is always reported as off, and the two methods below do nothing. ijkplayer's
     * IjkVideoView can hand its player to a background service so playback goes on.
     */
    public boolean isBackgroundPlayEnabled() { return false; }
    public void enterBackground() { }
    public void stopBackgroundPlay() { }

    /**
     * The path is only stored here, and nothing connects or decodes until start. ijkplayer's
     * IjkVideoView opens its player and begins preparing as soon as the path is set.
     */
    public void setVideoPath(String path) {
        this.path = path;
    }

    /** Starts playing the path set last, after ending what played before. */
    public void start() {
        stopPlayback();
        final AtomicBoolean stop = new AtomicBoolean();
        stopped = stop;
        final String source = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (source.startsWith("rtsp://")) {
                    playDrone(Uri.parse(source), stop);
                } else {
                    playFile(source, stop);
                }
            }
        }, "IjkVideoView").start();
    }

    private void playDrone(Uri uri, AtomicBoolean stop) {
        try {
            DroneLink drone = DroneLink.connect(uri.getHost(), uri.getPort());
            link = drone;
            if (stop.get()) {
                drone.close();
                return;
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (onPrepared != null) onPrepared.onPrepared(IjkVideoView.this);
                }
            });
            while (drone.read()) {
                if (drone.type == 'F') {
                    showFrame(BitmapFactory.decodeByteArray(drone.payload, 0, drone.payload.length));
                } else if (drone.type == 'D') {
                    final byte[] data = drone.payload;
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            if (onData != null) onData.onReceivedData(IjkVideoView.this, data);
                        }
                    });
                }
            }
        } catch (IOException ignored) {
            // refused or lost: reported below unless the player was stopped
        }
        if (!stop.get()) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (onError != null) onError.onError(IjkVideoView.this, -1, 0);
                }
            });
        }
    }

    private void playFile(String file, AtomicBoolean stop) {
        try {
            new Mp4Player(file).play(stop, new Mp4Player.FrameSink() {
                @Override
                public void frame(Bitmap picture) {
                    showFrame(picture);
                }
            });
        } catch (IOException | InterruptedException ignored) {
            // an unreadable file ends at once
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onCompletion != null) onCompletion.onCompletion(IjkVideoView.this);
            }
        });
    }

    private void showFrame(final Bitmap picture) {
        frame = picture;
        postInvalidate();
        lgHwEncoder current = recorder;
        if (current != null) {
            current.encode(picture);
        }
        if (outputVideo) {
            final byte[] argb = Frames.toBytes(picture);
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (onFrame != null) {
                        onFrame.onReceivedFrame(IjkVideoView.this, argb, picture.getWidth(), picture.getHeight(),
                                PIXEL_FORMAT_ARGB_8888);
                    }
                }
            });
        }
    }

    private void onMain(Runnable action) {
        main.post(action);
    }

    /** Sends a control frame to the drone; dropped while not connected. */
    public void sendRtcpRrData(byte[] data) {
        DroneLink drone = link;
        if (drone != null) {
            try {
                drone.send('C', data);
            } catch (IOException ignored) {
                // the reading thread reports the lost link
            }
        }
    }

    /** Saves the current picture scaled to w x h as dir/name.jpg; negative with no picture yet. */
    public int takePicture(String dir, String name, int w, int h, int num) {
        Bitmap picture = frame;
        final String file = new File(dir, name + ".jpg").getPath();
        int result = -1;
        if (picture != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createScaledBitmap(picture, w, h, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
                result = 1;
            } catch (IOException e) {
                result = -2;
            }
        }
        final int took = result;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onTookPicture != null) onTookPicture.onTookPicture(IjkVideoView.this, took, took == 1 ? file : null);
            }
        });
        return result;
    }

    /** Records the pictures at w x h into dir/name.mp4 until stopRecordVideo. */
    public void startRecordVideo(String dir, String name, int w, int h) {
        final String file = new File(dir, name + ".mp4").getPath();
        final Mp4Writer writer;
        try {
            writer = new Mp4Writer(file, w, h);
        } catch (IOException e) {
            recordResult(-1, null);
            return;
        }
        recordResult(0, file);
        recorder = new lgHwEncoder(w, h, new lgHwEncoder.lgHwEncoderInterface() {
            @Override
            public void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h) {
                writer.setSpsPps(sps, pps);
            }

            @Override
            public void lgHwEncoderH264(byte[] data, long pts, int index) {
                try {
                    writer.addFrame(data, pts);
                } catch (IOException ignored) {
                    // reported when the file is closed
                }
            }

            @Override
            public void lgHwEncoderStop() {
                try {
                    writer.close();
                    recordResult(1, file);
                } catch (IOException e) {
                    recordResult(-1, null);
                }
            }
        });
    }

    public void stopRecordVideo() {
        lgHwEncoder current = recorder;
        recorder = null;
        if (current != null) {
            current.stop();
        }
    }

    private void recordResult(final int result, final String file) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (onRecordVideo != null) onRecordVideo.onRecordVideo(IjkVideoView.this, result, file);
            }
        });
    }

    public void stopPlayback() {
        stopped.set(true);
        DroneLink drone = link;
        link = null;
        if (drone != null) {
            drone.close();
        }
    }

    /**
     * clearTargetState is ignored, and this only stops playback. ijkplayer's IjkVideoView resets
     * and releases its native player here.
     */
    public void release(boolean clearTargetState) {
        stopPlayback();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap picture = frame;
        if (picture != null) {
            Frames.draw(canvas, picture, vrMode, rotation180, getWidth(), getHeight());
        }
    }
}
