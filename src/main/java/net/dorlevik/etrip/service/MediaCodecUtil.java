package net.dorlevik.etrip.service;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

/**
 * Decodes the car's H.264 video onto a surface. onFrame takes one NAL unit with its start code;
 * decoded frames are drawn as they come out. Where no decoder can be made, frames are dropped.
 */
public class MediaCodecUtil {
    private static final String TAG = "MediaCodecUtil";
    private static final String MIME_TYPE = "video/avc";
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;
    private static final int FRAME_RATE = 25;
    private static final long TIMEOUT_US = 10000;

    private final SurfaceHolder holder;
    private MediaCodec codec;
    private long frameCount;

    public MediaCodecUtil(SurfaceHolder holder) {
        this.holder = holder;
    }

    public void startCodec() {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, VIDEO_WIDTH, VIDEO_HEIGHT);
            codec = MediaCodec.createDecoderByType(MIME_TYPE);
            codec.configure(format, holder.getSurface(), null, 0);
            codec.start();
        } catch (Exception e) {
            Log.e(TAG, "no H.264 decoder, video frames are dropped", e);
            releaseCodec();
        }
    }

    /**
     * Queues one NAL unit; returns false when it was dropped (no decoder, or no free input buffer).
     */
    public synchronized boolean onFrame(byte[] buf, int offset, int length) {
        if (codec == null)
            return false;
        int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
        if (inputIndex < 0)
            return false;
        ByteBuffer inputBuffer = codec.getInputBuffer(inputIndex);
        inputBuffer.clear();
        inputBuffer.put(buf, offset, length);
        codec.queueInputBuffer(inputIndex, 0, length, frameCount++ * 1000000 / FRAME_RATE, 0);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIndex = codec.dequeueOutputBuffer(info, 0);
        while (outputIndex >= 0) {
            codec.releaseOutputBuffer(outputIndex, true);
            outputIndex = codec.dequeueOutputBuffer(info, 0);
        }
        return true;
    }

    public synchronized void stopCodec() {
        if (codec == null)
            return;
        try {
            codec.stop();
        } catch (Exception e) {
            Log.e(TAG, "stopping the decoder", e);
        }
        releaseCodec();
    }

    private void releaseCodec() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }
}
