/*
 * Stand-in for the car's video device (the in-car terminal that MediaCodecThread streams from): a plain
 * server on loopback speaking that protocol. On the control port a JSON request with header id 2561 (0x0A01)
 * asks for the video of a car; the answer (header id 0x8A01) names this machine's video port and a session.
 * On the video port the client sends one frame 0x7E, type, length, sim, seq, the JSON (id 2562 with the
 * session), 0x00, 0x7E; then it reads an H.264 Annex-B stream at 25 units a second: a parameter set pair,
 * then slices (IDR each second). The units are synthetic (no picture is encoded). A request with header id
 * 2577 on the control port, or closing a socket, ends the session's stream.
 * Setting: video.port (or the first argument; default 60011), the control port the app's video.port names.
 */
package videodevice;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class VideoDevice {
    private static final int FPS = 25;

    private final ServerSocket control;
    private final ServerSocket video;
    private final Set<Integer> sessions = Collections.synchronizedSet(new HashSet<Integer>());
    private int lastSession;
    private volatile boolean running = true;

    private VideoDevice(int port) throws IOException {
        control = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        video = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        accept(control, true);
        accept(video, false);
    }

    /** Starts the device on loopback; port 0 takes a free port. */
    public static VideoDevice start(int port) throws IOException {
        return new VideoDevice(port);
    }

    public int getPort() {
        return control.getLocalPort();
    }

    /** How many sessions are streaming now. */
    public int streaming() {
        return sessions.size();
    }

    public void stop() {
        running = false;
        sessions.clear();
        try {
            control.close();
            video.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        VideoDevice device = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("video.port", 60011));
        System.out.println("video device on localhost:" + device.getPort());
        Thread.currentThread().join();
    }

    private void accept(final ServerSocket server, final boolean isControl) {
        daemon(() -> {
            while (running) {
                try {
                    final Socket socket = server.accept();
                    daemon(() -> {
                        try (Socket s = socket) {
                            if (isControl) {
                                control(s);
                            } else {
                                stream(s);
                            }
                        } catch (IOException | RuntimeException e) {
                            System.out.println("video device: " + e);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Requests on the control socket are JSON objects one after another, with or without line ends. */
    private void control(Socket socket) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        reader.setLenient(true);
        int session = 0;
        try {
            while (running && reader.peek() != JsonToken.END_DOCUMENT) {
                JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject header = request.getAsJsonObject("header");
                JsonObject body = request.getAsJsonObject("body");
                System.out.println("video device <- " + request);
                int id = header.get("id").getAsInt();
                if (id == 0x0A01) {
                    synchronized (this) {
                        session = ++lastSession;
                    }
                    sessions.add(session);
                    JsonObject answerBody = new JsonObject();
                    answerBody.addProperty("address", socket.getLocalAddress().getHostAddress());
                    answerBody.addProperty("port", video.getLocalPort());
                    answerBody.addProperty("session", session);
                    answerBody.addProperty("car", body.get("car").getAsString());
                    JsonObject answerHeader = new JsonObject();
                    answerHeader.addProperty("version", 1);
                    answerHeader.addProperty("id", 0x8A01);
                    answerHeader.add("seq", header.get("seq"));
                    JsonObject answer = new JsonObject();
                    answer.add("header", answerHeader);
                    answer.add("body", answerBody);
                    OutputStream out = socket.getOutputStream();
                    out.write(answer.toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } else if (id == 0x0A11) {
                    sessions.remove(body.get("session").getAsInt());
                }
            }
        } finally {
            sessions.remove(session);
        }
    }

    private void stream(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] head = new byte[5];
        in.readFully(head);
        ByteBuffer buffer = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.get(0) != 0x7E) {
            throw new IOException("not a frame");
        }
        byte[] rest = new byte[(buffer.getShort(3) & 0xFFFF) - 2];
        in.readFully(rest);
        JsonObject request = JsonParser.parseString(new String(rest, 8, rest.length - 10, StandardCharsets.UTF_8)).getAsJsonObject();
        System.out.println("video device <- " + request);
        int session = request.getAsJsonObject("body").get("session").getAsInt();
        OutputStream out = socket.getOutputStream();
        for (int n = 0; running && sessions.contains(session); n++) {
            out.write(unit(n));
            out.flush();
            try {
                Thread.sleep(1000 / FPS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Unit n of the stream: SPS, PPS, then an IDR slice each second and P slices between. */
    static byte[] unit(int n) {
        int type = n == 0 ? 0x67 : n == 1 ? 0x68 : (n - 2) % FPS == 0 ? 0x65 : 0x61;
        byte[] unit = new byte[n < 2 ? 12 : 400];
        unit[3] = 1;
        unit[4] = (byte) type;
        for (int i = 5; i < unit.length; i++) {
            // no zero bytes, so no start code inside a unit
            unit[i] = (byte) (0x80 | ((n + i) & 0x7F));
        }
        return unit;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "video-device");
        t.setDaemon(true);
        t.start();
    }
}
