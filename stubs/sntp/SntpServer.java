package sntp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the public SNTP server TimeSyncUtils asks (SNTP_HOST): answers SNTP requests on
 * this machine's UDP port 123 with this machine's clock. The runs map SNTP_HOST's name to this
 * machine in stubs/hosts (-Djdk.net.hosts.file). Run alone with `java sntp.SntpServer`.
 */
public class SntpServer implements Runnable {
    public static final int PORT = 123;
    private static final long OFFSET_1900_TO_1970 = 2208988800L;
    private static SntpServer running;

    private final DatagramSocket socket;

    private SntpServer(DatagramSocket socket) {
        this.socket = socket;
    }

    public static void main(String[] args) throws Exception {
        new SntpServer(new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT))).run();
    }

    /** Starts the stand-in on a daemon thread unless this process already runs one; a port held by another run's stand-in is left to it. */
    public static synchronized void startOnce() {
        if (running != null) return;
        try {
            running = new SntpServer(new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT)));
        } catch (java.net.SocketException e) {
            System.err.println("SNTP stand-in: port " + PORT + " in use, leaving it to the server there (" + e.getMessage() + ")");
            return;
        }
        Thread thread = new Thread(running, "sntp-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                long received = System.currentTimeMillis();
                if (request.getLength() < 48 || (buffer[0] & 0x7) != 3) continue;
                // Leap indicator 0, the client's version, mode 4 (server); stratum 1, poll and precision as sent
                buffer[0] = (byte) ((buffer[0] & 0x38) | 4);
                buffer[1] = 1;
                System.arraycopy(buffer, 40, buffer, 24, 8);   // originate = the client's transmit
                writeTimeStamp(buffer, 16, received);          // reference
                writeTimeStamp(buffer, 32, received);          // receive
                writeTimeStamp(buffer, 40, System.currentTimeMillis()); // transmit
                socket.send(new DatagramPacket(buffer, 48, request.getSocketAddress()));
            } catch (Exception e) {
                if (!socket.isClosed()) System.err.println("SNTP stand-in: " + e);
            }
        }
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--, seconds >>= 8, fraction >>= 8) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
        }
    }
}
