package standin;

import android.graphics.Bitmap;

import com.zenvevan.lgwifilib.lgAVPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in for the vendor's native player library, as a Robolectric shadow of lgAVPlayer's native
 * methods: plays an MP4 file (jcodec) off the main thread, handing each frame as ARGB bytes to
 * lgAVPlayer's own stream callback at the file's pace. The state callback gets PLAYING when it
 * starts and ENDED when it ends; an unreadable file ends at once.
 */
@Implements(lgAVPlayer.class)
public class ShadowLgAVPlayer {
    public static final int ENDED = 0, PLAYING = 1;
    @RealObject
    private lgAVPlayer real;
    private volatile Mp4Player player;
    private volatile AtomicBoolean stop = new AtomicBoolean(true);

    @Implementation
    protected int StartPlay(int type, final String path) {
        StopPlay();
        player = null;
        final AtomicBoolean stopThis = new AtomicBoolean();
        stop = stopThis;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player = new Mp4Player(path);
                    state(PLAYING);
                    player.play(stopThis, new Mp4Player.FrameSink() {
                        @Override
                        public void frame(Bitmap frame) {
                            ReflectionHelpers.callInstanceMethod(real, "lgCallbacAVPlayerStream",
                                    ClassParameter.from(byte[].class, Frames.toBytes(frame)),
                                    ClassParameter.from(int.class, frame.getWidth()),
                                    ClassParameter.from(int.class, frame.getHeight()));
                        }
                    });
                } catch (IOException | InterruptedException ignored) {
                    // an unreadable file ends at once
                }
                state(ENDED);
            }
        }, "lgAVPlayer").start();
        return 0;
    }

    private void state(int state) {
        ReflectionHelpers.callInstanceMethod(real, "lgCallbacAVPlayerSate", ClassParameter.from(int.class, state));
    }

    @Implementation
    protected void StopPlay() {
        stop.set(true);
    }

    @Implementation
    protected int GetWidth() {
        Mp4Player current = player;
        return current != null ? current.width : 0;
    }

    @Implementation
    protected int GetHeight() {
        Mp4Player current = player;
        return current != null ? current.height : 0;
    }

    @Implementation
    protected long GetCurTimeMs() {
        Mp4Player current = player;
        return current != null ? current.currentMs : 0;
    }

    @Implementation
    protected long GetDurTimeMs() {
        Mp4Player current = player;
        return current != null ? current.durationMs : 0;
    }
}
