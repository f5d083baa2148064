/*
 * Queries an NTP server over UDP and stores the corrected time together with the elapsedRealtime
 * tick it belongs to. requestTime builds a client packet and stamps the local send time into the
 * transmit field. It accepts the answer only if the server echoes those bytes in its originate
 * field. The clock offset comes from the server's receive and transmit stamps set against the
 * local send and receive times. getNtpTime and getNtpTimeReference read the stored pair, which
 * stays 0 until a call succeeds and is left unchanged by a failed one.
 */
package net.velberio.plugins.Vix;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A simple SNTP client (RFC 4330): one request to the server's port 123, the clock offset worked
 * out from the four timestamps, and the result kept with the elapsedRealtime it refers to.
 */
public class SntpClient {
    private static final String TAG = "SntpClient";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    // Seconds from 1900-01-01 (NTP era) to 1970-01-01
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long ntpTime;
    private long ntpTimeReference;

    /** Asks host for the time; true when a valid answer came within timeout milliseconds. */
    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // Mode 3 sits in the low three bits and version 3 in bits 3 to 5, so the first byte is
            // 3 | 24 = 27.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);

            long requestTime = System.currentTimeMillis();
            // The round trip is measured with the monotonic elapsedRealtime, so a wall-clock
            // change during the exchange does not skew it.
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, TRANSMIT_OFFSET, requestTime);
            // Keeps the 8 transmit bytes now, because the same buffer is overwritten by the
            // answer.
            byte[] sent = Arrays.copyOfRange(buffer, TRANSMIT_OFFSET, NTP_PACKET_SIZE);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // The receive time is the request time plus the elapsed ticks, not a second wall-clock
            // read.
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            byte[] originate = Arrays.copyOfRange(buffer, ORIGINATE_OFFSET, RECEIVE_OFFSET);
            // A server-mode answer with stratum 1 to 15 is accepted only if its originate stamp
            // equals the bytes that were sent.
            if (mode != NTP_MODE_SERVER || stratum == 0 || stratum > 15 || !Arrays.equals(originate, sent)) {
                Log.w(TAG, "Invalid answer from " + host);
                return false;
            }
            long receiveTime = readTimeStamp(buffer, RECEIVE_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_OFFSET);

            // ((T2-T1)+(T3-T4))/2: for example, request 1000, server receive 1600, server transmit
            // 1610 and response 1210 give (600+400)/2 = 500, so ntpTime is 1710.
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            ntpTimeReference = responseTicks;
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Request to " + host + " failed: " + e);
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    /** The time the last answer gave, in milliseconds since 1970. */
    public long getNtpTime() {
        return ntpTime;
    }

    /** The SystemClock.elapsedRealtime() at which getNtpTime was valid. */
    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // Moves NTP seconds since 1900 to milliseconds since 1970; the fraction counts 1/2^32 s,
        // so 0x80000000 gives 500 ms.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + (fraction * 1000L) / 0x100000000L;
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
                | ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        // 250 ms becomes 250 * 2^32 / 1000 = 0x40000000; even 999 * 2^32 fits easily in a long.
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        // Writes both 32-bit words big-endian, last byte first, shifting each right by 8 at every
        // step.
        for (int i = 3; i >= 0; i--, seconds >>= 8, fraction >>= 8) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
        }
    }
}
