package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvevan.lgwifilib.LogicWiFi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's native LogicWiFi library, as a Robolectric shadow of LogicWiFi's
 * native methods. It plays the drone stand-in reached at the system property drone.host (default
 * 127.0.0.1), port 6060: pictures decoded to ARGB bytes, the drone's key=value facts, control
 * frames, SD card commands and parameters; photos as JPEG and app recordings as MP4 (jcodec).
 * Record times are real ones (java.time), not Robolectric's paused clock.
 */
@Implements(LogicWiFi.class)
public class ShadowLogicWiFi {
    private static final int MIRROR_KEY = 1, BIT_RATE_KEY = 2, WIFI_NAME_KEY = 3;
    @RealObject
    private LogicWiFi real;
    private volatile boolean playing;
    private volatile DroneLink link;
    private volatile Bitmap latest;
    private final Map<String, String> facts = new ConcurrentHashMap<>();
    private Mp4Writer writer;
    private long recordStart;

    @Implementation
    protected int StartPlay(int type, int channel) {
        if (!playing) {
            playing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            }, "LogicWiFi").start();
        }
        return 0;
    }

    /** Connects, reads until the link is lost, and tries again every ConnetTimeOut ms until StopPlay. */
    private void play() {
        while (playing) {
            try (DroneLink drone = DroneLink.connect(System.getProperty("drone.host", "127.0.0.1"), DroneLink.PORT)) {
                link = drone;
                callback("lgCallbackConnectState", int.class, 1);
                while (playing && drone.read()) {
                    if (drone.type == 'I') {
                        readFacts(new String(drone.payload, StandardCharsets.UTF_8));
                    } else if (drone.type == 'F') {
                        showFrame(BitmapFactory.decodeByteArray(drone.payload, 0, drone.payload.length));
                    }
                }
            } catch (IOException ignored) {
                // refused or lost: tried again below
            }
            if (link != null) {
                link = null;
                callback("lgCallbackConnectState", int.class, 0);
            }
            if (playing) {
                try {
                    Thread.sleep(real.ConnetTimeOut);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void readFacts(String words) {
        for (String word : words.split("\\s+")) {
            int eq = word.indexOf('=');
            if (eq > 0) {
                facts.put(word.substring(0, eq), word.substring(eq + 1));
            }
        }
        LogicWiFi.lgSdCarBasicInFo info = real.new lgSdCarBasicInFo();
        info.IsOnLine = fact("sd");
        callback("lgCallbackSdCarBasicInFo", LogicWiFi.lgSdCarBasicInFo.class, info);
    }

    private void showFrame(Bitmap picture) {
        if (picture == null) {
            return;
        }
        latest = picture;
        LogicWiFi.lgFrameInFo info = real.new lgFrameInFo();
        info.Width = picture.getWidth();
        info.Height = picture.getHeight();
        info.StreamFormat = real.DecodeType;
        ReflectionHelpers.callInstanceMethod(real, "lgCallbackStream",
                ClassParameter.from(LogicWiFi.lgFrameInFo.class, info),
                ClassParameter.from(byte[].class, Frames.toBytes(picture)));
    }

    private <T> void callback(String name, Class<T> type, T value) {
        ReflectionHelpers.callInstanceMethod(real, name, ClassParameter.from(type, value));
    }

    private int fact(String key) {
        try {
            return Integer.parseInt(facts.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void send(char type, byte[] data) {
        DroneLink drone = link;
        if (drone != null) {
            try {
                drone.send(type, data);
            } catch (IOException ignored) {
                // the reading thread notices the lost link
            }
        }
    }

    private int command(String text) {
        send('S', text.getBytes(StandardCharsets.UTF_8));
        return link != null ? 0 : -1;
    }

    @Implementation
    protected void StopPlay() {
        playing = false;
        DroneLink drone = link;
        if (drone != null) {
            drone.close();
        }
    }

    @Implementation
    protected int IsConnect() {
        return link != null ? 1 : 0;
    }

    @Implementation
    protected int BoardID() {
        return fact("board");
    }

    @Implementation
    protected int Protocol() {
        return fact("protocol");
    }

    @Implementation
    protected boolean IsCtrlPrivilege() {
        return fact("priv") == 1;
    }

    @Implementation
    protected boolean SdOnLine() {
        return fact("sd") == 1;
    }

    @Implementation
    protected boolean SdIsFull() {
        return fact("sdfull") == 1;
    }

    @Implementation
    protected int SendCtrlData(byte[] data, int len) {
        if (!real.EnableSendData || link == null) {
            return -1;
        }
        send('C', Arrays.copyOf(data, len));
        return 0;
    }

    @Implementation
    protected int CapturePhoto(String path, int width, int height) {
        Bitmap picture = latest;
        if (picture == null) {
            return -1;
        }
        if (width > 0 && height > 0) {
            picture = Bitmap.createScaledBitmap(picture, width, height, true);
        }
        try (OutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return -1;
        }
        callback("lgCallbackCapturePhoto", String.class, path);
        return 0;
    }

    @Implementation
    protected int SdCarGeneralPhoto(int count) {
        return command("photo " + count);
    }

    @Implementation
    protected int SetSdCarFileFormat(int type, String format) {
        return command("format " + type + " " + format);
    }

    @Implementation
    protected int StartSdCarRecord() {
        return command("record start");
    }

    @Implementation
    protected int StopSdCarRecord() {
        return command("record stop");
    }

    @Implementation
    protected int SetParameters(ArrayList<LogicWiFi.lgRecvInFo> parArray) {
        for (LogicWiFi.lgRecvInFo info : parArray) {
            send('P', ByteBuffer.allocate(4 + info.Data.length).putInt(info.KeyId).put(info.Data).array());
        }
        return link != null ? 0 : -1;
    }

    @Implementation
    protected int getStMirrorImgKId() {
        return MIRROR_KEY;
    }

    @Implementation
    protected int getStBitRateKId() {
        return BIT_RATE_KEY;
    }

    @Implementation
    protected int getWiFiNameKId() {
        return WIFI_NAME_KEY;
    }

    @Implementation
    protected synchronized int StartAppRecord(int width, int height, boolean isMp4, String path) {
        try {
            writer = new Mp4Writer(path, width, height);
            recordStart = Clock.systemUTC().millis();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected synchronized int RecSpsPps(byte[] sps, byte[] pps) {
        if (writer == null) {
            return -1;
        }
        writer.setSpsPps(sps, pps);
        return 0;
    }

    @Implementation
    protected synchronized int RecH26(byte[] data, long pts, int index) {
        try {
            if (writer != null) {
                writer.addFrame(data, pts);
                return 0;
            }
        } catch (IOException ignored) {
            // the frame is lost
        }
        return -1;
    }

    @Implementation
    protected synchronized int StopRecord() {
        if (writer == null) {
            return -1;
        }
        try {
            writer.close();
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            writer = null;
        }
    }

    @Implementation
    protected synchronized int RecordState() {
        return writer != null ? 2 : 0;
    }

    @Implementation
    protected synchronized long RecordTimes() {
        return writer != null ? Clock.systemUTC().millis() - recordStart : 0;
    }

    @Implementation
    protected int GetAVRecModel() {
        return 1;
    }
}
