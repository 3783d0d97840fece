package standin;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in helper, not vendor code: writes an H.264 stream into an MP4 file with jcodec. Frames
 * come as Annex B NAL units with their times in microseconds; each key frame gets the SPS and PPS
 * in front, from which the muxer builds the track's avcC.
 */
public class Mp4Writer {
    private static final int TIMESCALE = 90000;
    private static final byte[] START = {0, 0, 0, 1};
    private final File file;
    private final FileChannelWrapper channel;
    private final MP4Muxer muxer;
    private final MuxerTrack track;
    private byte[] sps, pps;
    private ByteBuffer pending;
    private long pendingPts, lastDuration = TIMESCALE / 10;
    private int frameNo;

    public Mp4Writer(String path, int width, int height) throws IOException {
        file = new File(path);
        channel = NIOUtils.writableChannel(file);
        muxer = MP4Muxer.createMP4MuxerToChannel(channel);
        track = muxer.addVideoTrack(Codec.H264,
                VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
    }

    public void setSpsPps(byte[] sps, byte[] pps) {
        this.sps = sps;
        this.pps = pps;
    }

    public void addFrame(byte[] data, long ptsUs) throws IOException {
        long pts = ptsUs * TIMESCALE / 1000000;
        ByteBuffer frame = ByteBuffer.wrap(data);
        if (sps != null && H264Utils.isByteBufferIDRSlice(frame.duplicate())) {
            ByteBuffer withPs = ByteBuffer.allocate(sps.length + pps.length + 8 + data.length);
            withPs.put(START).put(sps).put(START).put(pps).put(data).flip();
            frame = withPs;
        }
        if (pending != null && pts > pendingPts) {
            lastDuration = pts - pendingPts;
        }
        flush();
        pending = frame;
        pendingPts = pts;
    }

    private void flush() throws IOException {
        if (pending != null) {
            track.addFrame(MP4Packet.createMP4Packet(pending, pendingPts, TIMESCALE, lastDuration, frameNo,
                    Packet.FrameType.UNKNOWN, null, frameNo, pendingPts, 0));
            frameNo++;
            pending = null;
        }
    }

    /** Finishes the file; one that got no frame is removed, as it is no MP4. */
    public void close() throws IOException {
        try {
            flush();
            if (frameNo > 0) {
                muxer.finish();
            }
        } finally {
            channel.close();
            if (frameNo == 0) {
                file.delete();
            }
        }
    }
}
