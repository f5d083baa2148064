/*
 * Decodes a wrapped byte stream one block at a time. Each block of 4 to 8 bytes is read whole,
 * XORed with a key word from a schedule seeded in the constructor, and then handed out byte by
 * byte. fillBuffer is the only reader of the wrapped stream, and every read path goes through it,
 * sharing the buffer, the positions and a one-byte lookahead. The lookahead shows whether a loaded
 * block is the last one.
 */
package app;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BlockInputStream extends FilterInputStream {
    /**
     * Clamped to 4..8: a requested size of 2 gives 4, 12 gives 8, and 6 stays 6.
     */
    private final int blockSize;
    private short keyIndex;
    private long[] keyA;
    private long[] keyB;
    private byte[] buffer;
    private int bufferPos;
    private int bufferLimit;
    /**
     * Integer.MAX_VALUE means nothing has been read yet; after that it holds the next unread byte
     * of the wrapped stream, or -1 once that stream has ended.
     */
    private int lookahead = Integer.MAX_VALUE;

    public BlockInputStream(InputStream in, final int keySeedA, final int keySeedB, final short requestedSize, final int keySeedC, final int mask)
    {
        super(in);
        blockSize = Math.min(Math.max(requestedSize, 4), 8);

        buffer = new byte[blockSize];
        keyA = new long[4];
        keyB = new long[4];
        // Marking the buffer as used up makes the first fillBuffer call load a block.
        bufferPos = bufferLimit = blockSize;

        keyA = KeySchedule.deriveKey(keySeedA ^ mask, blockSize ^ mask);
        keyB = KeySchedule.deriveKey(keySeedB ^ mask, keySeedC ^ mask);
    }

    @Override
    public int read() throws IOException
    {
        fillBuffer();
        // An empty wrapped stream never gets here, because fillBuffer throws IllegalStateException
        // on the first call.
        if (bufferPos >= bufferLimit)
            return -1;

        return buffer[bufferPos++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int l = off + len;
        int i;
        for (i = off; i < l; i++)
        {
            fillBuffer();
            if (bufferPos >= bufferLimit)
            {
                if (i == off)
                {
                    return -1;
                }
                // Returns the count copied, i - off: with off 2 and len 5, if the data ends at i 5
                // the result is 5 - (7 - 5) = 3.
                return len - (l - i);
            }
            b[i] = buffer[bufferPos++];
        }
        return len;
    }

    @Override
    public long skip(long n) throws IOException {
        long s = 0;
        // Skipped bytes are still read and decoded, so the key schedule stays in step with the
        // data.
        while (s < n && read() != -1) {
            s++;
        }
        return s;
    }

    @Override
    public int available() throws IOException
    {
        fillBuffer();
        return bufferLimit - bufferPos;
    }

    @Override
    public boolean markSupported()
    {
        return false;
    }

    /**
     * Advances the schedule, then XORs buffer byte i with byte i of keyA[keyIndex] counted from
     * the low end, so byte 2 uses bits 16 to 23; keyIndex then wraps from 3 to 0.
     */
    private void updateKeys()
    {
        KeySchedule.advance(keyA, keyB, keyIndex);
        for (int i = 0; i < blockSize; i++) {
            buffer[i] ^= (keyA[keyIndex] >> (i << 3)) & 0xFF;
        }
        keyIndex = (short) ((keyIndex + 1) % 4);
    }

    private int fillBuffer() throws IOException
    {
        if (lookahead == Integer.MAX_VALUE)
            lookahead = super.read();

        if (bufferPos == blockSize)
        {
            buffer[0] = (byte) lookahead;
            // The held byte starts the block, so -1 here means the stream ended on a block
            // boundary, which throws instead of signalling end of stream.
            if (lookahead < 0) {
                throw new IllegalStateException("unexpected block size");
            }

            int bufferCount = 1;
            int read;
            while ((read = super.read(buffer, bufferCount, blockSize - bufferCount)) > 0)
            {
                bufferCount += read;
                if (bufferCount >= blockSize)
                    break;
            }

            // A short final block cannot be decoded and is rejected.
            if (bufferCount < blockSize) {
                throw new IllegalStateException("unexpected block size");
            }

            updateKeys();

            lookahead = super.read();
            // For example, with blockSize 8 and a final byte of 3, bufferLimit becomes 5.
            bufferPos = 0;

            // On the last block, the final byte holds the padding length.
            if (lookahead < 0)
                bufferLimit = blockSize - (buffer[blockSize - 1] & 0xff);
            else
                bufferLimit = blockSize;
        }
        return bufferLimit;
    }
}
