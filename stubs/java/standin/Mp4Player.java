package standin;

import android.graphics.Bitmap;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;

import java.io.File;
import java.io.IOException;
import java.time.Clock;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stand-in helper, not vendor code: decodes an MP4 file's H.264 video with jcodec and hands its
 * frames on at the file's own pace, in real time (java.time), not Robolectric's paused clock.
 */
public class Mp4Player {

    public interface FrameSink {
        void frame(Bitmap frame);
    }

    private final FileChannelWrapper channel;
    private final FrameGrab grab;
    public final long durationMs;
    public volatile int width, height;
    public volatile long currentMs;

    /** Throws if the file is no readable MP4. */
    public Mp4Player(String path) throws IOException {
        channel = NIOUtils.readableChannel(new File(path));
        try {
            grab = FrameGrab.createFrameGrab(channel);
        } catch (JCodecException | RuntimeException e) {
            channel.close();
            throw new IOException(e);
        }
        durationMs = (long) (grab.getVideoTrack().getMeta().getTotalDuration() * 1000);
    }

    /** Plays to the end or until stop is set, then closes the file. */
    public void play(AtomicBoolean stop, FrameSink sink) throws IOException, InterruptedException {
        try {
            long start = Clock.systemUTC().millis();
            PictureWithMetadata picture;
            while (!stop.get() && (picture = grab.getNativeFrameWithMetadata()) != null) {
                Bitmap frame = Frames.toBitmap(picture.getPicture());
                width = frame.getWidth();
                height = frame.getHeight();
                currentMs = (long) (picture.getTimestamp() * 1000);
                long wait = start + currentMs - Clock.systemUTC().millis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                sink.frame(frame);
            }
        } finally {
            channel.close();
        }
    }
}
