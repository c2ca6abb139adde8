/*
 * Streams live H.264 video from a remote server to a decoder. This thread's run opens a control
 * socket, sends a JSON request for video, and reads JSON answers; an answer whose header id is
 * 0x8A01 supplies the video address, port and session and starts a VideoThread. VideoThread opens
 * the video socket, sends a framed connect request, splits the incoming bytes into frames at start
 * codes and queues them in frameList. A DecodeThread, started by the constructor, takes frames
 * from the front of that queue, passes them to util, and paces them to about 25 per second. Any
 * exception while running triggers restartThread, which stops everything, waits a second and
 * starts a new DecodeThread and a new thread running this object's run.
 */
package net.dorlevik.etrip.service;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaCodecThread extends Thread {

    /**
     * Size of the video read buffer: 200 * 1024 = 204800 bytes; buffered data that would reach
     * this size is dropped.
     */
    private static final int FRAME_MAX_LEN = 200 * 1024;
    /**
     * 1000 / 25 = 40 ms, the target time per paced frame.
     */
    private static final int PRE_FRAME_TIME = 1000 / 25;
    private static final String TAG = "H264";
    private static final int FRAME_MIN_LEN = 5;
    private static final int FRAME_RATE = 25;
    private static final int MAX_FRAME_SIZE = 100;

    private Socket mSocket;
    private Socket videoSocket;
    private boolean isRestarting;
    /**
     * Volatile because the reader, decode and caller threads all check it to decide whether to
     * keep looping or restart.
     */
    private volatile boolean isRunning = false;
    private String videoAddress = "";
    private int videoPort = 0;
    /**
     * Session number from the 0x8A01 answer; it stays 0 until one arrives and is sent back in the
     * video connect and close requests.
     */
    private int session = 0;
    private String hostAddress = "";
    private int hostPort = 0;
    private MediaCodecUtil util;
    private String carNo;
    private Long mdtId;
    /**
     * Incremented for every outgoing message; connectVideoServer uses it twice, so with sequence
     * at 3 its JSON seq is 4 and its frame header seq is 5.
     */
    int sequence = 0;

    public MediaCodecThread(MediaCodecUtil util, String address, int port, String carNo, Long mdtId) {
        this.util = util;
        hostAddress = address;
        hostPort = port;
        this.carNo = carNo;
        this.mdtId = mdtId;
        if (frameList == null) {
            frameList = new CopyOnWriteArrayList<>();
        }
        isRunning = true;
        //开启解码线程
        new DecodeThread().start();
    }

    /**
     * Shared queue between VideoThread, which appends, and DecodeThread, which reads and removes
     * index 0; copy-on-write lets both touch it without locking.
     */
    private CopyOnWriteArrayList<byte[]> frameList;

    /**
     * Returns the first offset in [startIndex, endIndex - 5] where a start code begins, or -1;
     * stopping five bytes short keeps isHead's reads of offset + 3 and offset + 4 inside the
     * range.
     */
    private int findHead(byte[] frame, int startIndex, int endIndex) {
        int i;
        for (i = startIndex; i < endIndex - 4; i++)
            if (isHead(frame, i))
                break;
        if (i >= endIndex - 4) {
            return -1;
        }
        return i;
    }

    private boolean isHead(byte[] frame, int offset) {
        return isHead(frame, offset, false);
    }

    /**
     * Matches the four-byte start code 00 00 00 01 or the three-byte 00 00 01; with checkType the
     * byte right after the code must also be one of the types isVideoFrameHeadType accepts.
     */
    private boolean isHead(byte[] frame, int offset, boolean checkType) {
        boolean isH264 = frame[offset] == 0x00
                && frame[offset + 1] == 0x00
                && frame[offset + 2] == 0x00 && frame[offset + 3] == 0x01
                && (!checkType || isVideoFrameHeadType(frame[offset + 4]));
        return isH264 || frame[offset] == 0x00 && frame[offset + 1] == 0x00
                && frame[offset + 2] == 0x01 && (!checkType || isVideoFrameHeadType(frame[offset + 3]));
    }

    /**
     * Reads the video socket and cuts the stream into frames, each running from one start code up
     * to the next; bytes after the last start code wait in data until a later read brings the
     * following start code.
     */
    private class VideoThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Retries with no delay until the socket opens or the thread is stopped;
                // videoAddress and videoPort were set by run before this thread started.
                while (isRunning && videoSocket == null) {
                    connectVideoSocket();
                }
                connectVideoServer();
                InputStream is = videoSocket.getInputStream();
                int readLen = 0;
                byte[] data = new byte[FRAME_MAX_LEN];
                byte[] temp = new byte[10240];
                int startIndex, endIndex;
                while (isRunning) {
                    int len = is.read(temp);
                    if (len == -1) {
                        Log.e(TAG, "readLen:" + len);
                        throw new EOFException();
                    }
                    int dataLen = 0;
                    // If the new chunk would overflow data, both the buffered bytes and this chunk
                    // are discarded and collection restarts empty.
                    if (readLen + len < FRAME_MAX_LEN) {
                        System.arraycopy(temp, 0, data, readLen, len);
                        dataLen = readLen + len;
                        startIndex = findHead(data, 0, dataLen);
                        while (startIndex >= 0
                                && isHead(data, startIndex)) {
                            // The search starts five bytes past the current code so the code
                            // itself is not found again; this also makes every frame at least five
                            // bytes long.
                            int nextIndex = findHead(data, startIndex + 5, dataLen);
                            if (nextIndex > 0
                                    && isHead(data, nextIndex)) {
                                endIndex = nextIndex;
                                // 复制数据
                                byte[] frame = Arrays.copyOfRange(data, startIndex, endIndex);
                                addFrame(frame);
                                byte[] surplusTemp = Arrays.copyOfRange(data, endIndex, dataLen);
                                System.arraycopy(surplusTemp, 0, data, 0, surplusTemp.length);
                                dataLen = surplusTemp.length;
                                startIndex = findHead(data, 0, dataLen);
                            } else {
                                startIndex = -1;
                            }
                        }
                        readLen = dataLen;
                    } else {
                        readLen = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only an unexpected failure restarts; when stopThread has cleared isRunning, the
                // exception from its closed socket ends the thread quietly.
                if (isRunning) {
                    restartThread();
                }
            }
        }
    }

    private boolean isVideoFrameHeadType(byte head) {
        return head == 0x65 || head == 0x61 || head == 0x01;
    }

    /**
     * Passes queued frames to util in arrival order, removing each after decoding; only frames
     * whose header type passes the check are paced, so other frames go through without waiting.
     */
    private class DecodeThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (isRunning) {
                long startTime = System.currentTimeMillis();
                // When the queue is empty the loop checks again at once without sleeping.
                if (null != frameList && frameList.size() > 0) {
                    byte[] frame = frameList.get(0);
                    onFrame(frame, 0, frame.length);
                    try {
                        frameList.remove(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isHead(frame, 0, true)) {
                        long endTime = System.currentTimeMillis();
                        sleepThread(startTime, endTime);
                    }
                }
            }
        }
    }

    /**
     * Exceptions from the decoder are printed and swallowed so one bad frame does not end the
     * decode loop.
     */
    private void onFrame(byte[] buf, int offset, int length) {
        if (null != util) {
            try {
                util.onFrame(buf, offset, length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 让线程每帧休眠指定的时间
     */
    private void sleepThread(long start, long end) {
        //根据解码的耗时计算需要sleep的时间
        long time = PRE_FRAME_TIME - (end - start);// 25HZ
        // Example: a frame that took 15 ms to decode gives a 25 ms sleep; one that took 40 ms or
        // more gives none.
        if (time > 0) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加帧
     */
    private void addFrame(byte[] frame) throws InterruptedException {
        frameList.add(frame);
        // The 2-second sleep blocks the reading thread, letting DecodeThread drain the queue while
        // the socket is not read.
        if (frameList.size() > MAX_FRAME_SIZE) {
            //如果缓冲区帧数目大于指定数值，那么需要sleep一定的时间
            Thread.sleep(2000);
        }
    }

    /**
     * 停止线程
     */
    public void stopThread() {
        // isRestarting is cleared so a restartThread already waiting its second sees the stop and
        // does not restart.
        isRestarting = false;
        isRunning = false;
        disconnectVideoSocket();
        frameList.clear();
        // The close request and control socket shutdown run on their own thread so the caller does
        // not wait on the network.
        new Thread(new Runnable() {
            @Override
            public void run() {
                closeVideoUrl();
                disconnect();
            }
        }).start();
    }

    /**
     * 重启线程
     */
    private void restartThread() {
        // stopThread clears isRunning first, so the old reader and decode loops end before the new
        // ones start.
        stopThread();
        isRestarting = true;
        try {
            Log.e(TAG, "sleeping");
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isRestarting) {
            isRunning = true;
            Log.e(TAG, "开始重连");
            new DecodeThread().start();
            // Runs this object's run again on a fresh thread, which reconnects the control socket
            // and requests video anew.
            new Thread(this).start();
        } else {
            Log.e(TAG, "停止重连");
        }
    }

    private void connect() {
        // A failed connect leaves mSocket null, which makes run's loop try again.
        if (mSocket == null) {
            try {
                mSocket = new Socket(hostAddress, hostPort);
                Log.i(TAG, "socket成功连接");
            } catch (Exception e) {
                mSocket = null;
                e.printStackTrace();
            }
        }
    }

    public void disconnect() {
        Log.i(TAG, "socket断开");
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mSocket = null;
            }
        }
    }

    private void connectVideoSocket() {
        if (videoSocket == null) {
            try {
                videoSocket = new Socket(videoAddress, videoPort);
                Log.i(TAG, "VideoSocket成功连接");
            } catch (Exception e) {
                videoSocket = null;
                e.printStackTrace();
            }
        }
    }

    public void disconnectVideoSocket() {
        Log.i(TAG, "VideoSocket断开");
        if (videoSocket != null) {
            try {
                videoSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                videoSocket = null;
            }
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            while (isRunning && mSocket == null) {
                connect();
            }
            applyVideoUrl();
            // Answers are read one JSON object at a time, however the stream splits or joins them.
            // At its end parse gives JsonNull, which is no object: the connection restarts.
            JsonReader reader = new JsonReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
            reader.setLenient(true);
            // Waits for answers until stopped; each 0x8A01 answer updates the video target and
            // starts one more VideoThread.
            while (isRunning) {
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(reader).getAsJsonObject();
                String msg = obj.toString();
                JsonObject header = obj.get("header").getAsJsonObject();
                int id = header.get("id").getAsInt();
                if (id == 0x8A01) {
                    Log.e(TAG, "receive->" + msg);
                    JsonObject body = obj.get("body").getAsJsonObject();
                    String address = body.get("address").getAsString();
                    int port = body.get("port").getAsInt();
                    int session = body.get("session").getAsInt();
                    videoAddress = address;
                    videoPort = port;
                    this.session = session;
                    new VideoThread().start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (isRunning) {
                restartThread();
            }
        }
    }

    private boolean applyVideoUrl() {
        try {
            // Request with header id 2561 for video on channel 1 of the given car and device;
            // unlike the other two messages it ends with CRLF.
            String msg = "{\"header\":{\"version\":1,\"id\":2561,\"seq\":"
                    + (++sequence) + ",\"user\":65963},\"body\":{\"car\":\"" + carNo +
                    "\",\"mdt\":\"" + mdtId + "\",\"channel\":1,\"command\":1,\"code\":1,\"type\":0,\"videoTime\":0}}\r\n";
            byte[] bytes = msg.getBytes("UTF-8");
            OutputStream os = mSocket.getOutputStream();
            os.write(bytes);
            os.flush();
            Log.e(TAG, "send->" + msg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean closeVideoUrl() {
        try {
            // Request with header id 2577 to end the stream, quoting the session from the 0x8A01
            // answer.
            String msg = "{\"header\":{\"version\":1,\"id\":2577,\"seq\":"
                    + (++sequence) + ",\"user\":65963},\"body\":{\"car\":\"" + carNo +
                    "\",\"mdt\":\"" + mdtId + "\",\"channel\":1,\"session\":" + session + ",\"code\":1,\"command\":0}}";
            byte[] bytes = msg.getBytes("UTF-8");
            OutputStream os = mSocket.getOutputStream();
            os.write(bytes);
            os.flush();
            Log.e(TAG, "send->" + msg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean connectVideoServer() {
        try {
            // Connect request with header id 2562 sent on the video socket, wrapped by encoder
            // instead of sent as plain JSON.
            String msg = "{\"header\":{\"version\":1,\"id\":2562,\"seq\":"
                    + (++sequence) + ",\"user\":65963},\"body\":{\"platform\":\"android\",\"session\":" + session + ",\"car\":\"" + carNo +
                    "\",\"mdt\":\"" + mdtId + "\",\"channel\":1,\"streamType\":1,\"gwType\":\"TAXI_905\"}}";
            byte[] bytes = msg.getBytes("UTF-8");
            byte[] result = encoder(++sequence, bytes);
            OutputStream os = videoSocket.getOutputStream();
            os.write(result);
            os.flush();
            Log.e(TAG, "send->" + msg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Frames msg little-endian as 0x7E, the short 0x01, a length short, six zero bytes, the
     * sequence short, msg, a zero byte and 0x7E. The length counts everything but the three bytes
     * before it: a 100-byte msg gives a 115-byte array with length 112. Length and seq are cut to
     * 16 bits.
     */
    private byte[] encoder(int seq, byte[] msg) {
        byte[] simNo = new byte[6];
        int length = msg.length + 12;
        ByteBuffer buffer = ByteBuffer.allocate(msg.length + 15);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0x7E);
        buffer.putShort((short) 0x01);
        buffer.putShort((short) length);
        buffer.put(simNo);
        buffer.putShort((short) seq);
        buffer.put(msg);
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x7E);
        return buffer.array();
    }

    /**
     * Returns null for a null or empty array; otherwise two lowercase hex digits per byte, so
     * {0x0A, 0xFF} gives "0aff".
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
