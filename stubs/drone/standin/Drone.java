package standin;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the drone, a plain Java program on loopback. Arguments are key=value facts (board,
 * protocol, priv, sd, sdfull, cpu, pix) and JPEG files, which are sent in turn as the camera about
 * ten times a second. TCP 6060 carries messages (type byte, 4-byte length, payload): to the app
 * 'I' the facts, 'D' the board packet and 'F' pictures; from the app 'C' control frames, 'S'
 * SD-card commands and 'P' parameters, which it prints (a control frame only when it differs from
 * the one printed last). TCP 9999 answers the firmware query.
 */
public class Drone implements Closeable {
    private final Map<String, String> facts = new LinkedHashMap<>();
    private final List<byte[]> pictures = new ArrayList<>();
    private final PrintStream out;
    private final List<Closeable> open = new ArrayList<>();
    private byte[] lastControl;
    private volatile boolean running = true;

    public Drone(String[] args, PrintStream out) throws IOException {
        this.out = out;
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) {
                facts.put(arg.substring(0, eq), arg.substring(eq + 1));
            } else {
                pictures.add(Files.readAllBytes(Paths.get(arg)));
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        new Drone(args, System.out).start();
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        serve(DroneLink.PORT, true);
        serve(9999, false);
    }

    private void serve(int port, final boolean camera) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        track(server);
        thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        final Socket client = server.accept();
                        track(client);
                        thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (camera) {
                                        camera(new DroneLink(client));
                                    } else {
                                        firmware(client);
                                    }
                                } catch (IOException ignored) {
                                    // the app went away
                                }
                            }
                        });
                    }
                } catch (IOException ignored) {
                    // closed
                }
            }
        });
    }

    private void camera(final DroneLink link) throws IOException {
        StringBuilder words = new StringBuilder();
        for (Map.Entry<String, String> fact : facts.entrySet()) {
            words.append(fact.getKey()).append('=').append(fact.getValue()).append(' ');
        }
        link.send('I', words.toString().trim().getBytes(StandardCharsets.UTF_8));
        link.send('D', new byte[] {102, (byte) fact("cpu"), (byte) fact("pix"), 0, (byte) 153});
        thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; running && !link.isClosed() && !pictures.isEmpty(); i++) {
                        link.send('F', pictures.get(i % pictures.size()));
                        Thread.sleep(100);
                    }
                } catch (IOException | InterruptedException ignored) {
                    // the app went away
                }
            }
        });
        while (link.read()) {
            if (link.type == 'C') {
                control(link.payload);
            } else if (link.type == 'S') {
                print("S " + new String(link.payload, StandardCharsets.UTF_8));
            } else if (link.type == 'P') {
                int key = ((link.payload[0] & 0xff) << 24) | ((link.payload[1] & 0xff) << 16)
                        | ((link.payload[2] & 0xff) << 8) | (link.payload[3] & 0xff);
                print("P " + key + " " + hex(Arrays.copyOfRange(link.payload, 4, link.payload.length)));
            }
        }
        link.close();
    }

    private synchronized void control(byte[] frame) {
        if (!Arrays.equals(frame, lastControl)) {
            lastControl = frame;
            print("C " + hex(frame));
        }
    }

    /** Greets on connect, then answers each request with command byte 5 with the board frame. */
    private void firmware(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream o = client.getOutputStream();
        o.write("Cmd".getBytes(StandardCharsets.US_ASCII));
        o.flush();
        byte[] request = new byte[1024];
        int n;
        while ((n = in.read(request)) > 0) {
            if (n > 8 && request[8] == 5) {
                byte[] answer = new byte[20];
                System.arraycopy("Cmd".getBytes(StandardCharsets.US_ASCII), 0, answer, 0, 3);
                answer[4] = 1;
                answer[6] = 11;
                answer[8] = 5;
                answer[9] = 1;
                answer[17] = (byte) fact("cpu");
                answer[18] = (byte) fact("pix");
                o.write(answer);
                o.flush();
            }
        }
        client.close();
    }

    private int fact(String key) {
        return Integer.parseInt(facts.getOrDefault(key, "0"));
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(s.length() > 0 ? " " : "").append(String.format("%02x", b & 0xff));
        }
        return s.toString();
    }

    private synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    private synchronized void track(Closeable closeable) {
        open.add(closeable);
    }

    private void thread(Runnable task) {
        Thread thread = new Thread(task, "drone");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void close() {
        running = false;
        for (Closeable closeable : open) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
        open.clear();
    }
}
