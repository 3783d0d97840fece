package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Stand-in helper, not vendor code: one TCP link to the drone stand-in (port 6060). A message is
 * a type byte, a 4-byte big-endian length, then the payload.
 */
public class DroneLink implements Closeable {
    public static final int PORT = 6060;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    /** Type and payload of the message read last. */
    public char type;
    public byte[] payload;

    public DroneLink(Socket socket) throws IOException {
        this.socket = socket;
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    public static DroneLink connect(String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 2000);
            return new DroneLink(socket);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    /** Reads the next message into type and payload; false at the end of the stream. */
    public boolean read() throws IOException {
        int t = in.read();
        if (t < 0) {
            return false;
        }
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        type = (char) t;
        payload = data;
        return true;
    }

    public synchronized void send(char type, byte[] data) throws IOException {
        out.writeByte(type);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
