package CalvoRa;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a Snappy framed stream chunk by chunk, keeping decoded bytes in a buffer until they are
 * read.
 */
public class SnappyInputStream extends InputStream
{
    /** Stream identifier chunk of the Snappy framing format. */
    public static final byte[] HEADER = { (byte) 0xff, 0x06, 0x00, 0x00, 0x73, 0x4e, 0x61, 0x50, 0x70, 0x59 };

    /** Largest uncompressed data size of a single chunk in the Snappy framing format. */
    private static final int MAX_UNCOMPRESSED_CHUNK_LENGTH = 65536;

    private boolean closeUnderlying;
    private InputStream source;
    private GrowableBuffer buffer;

    /**
     * @param source the framed stream to read
     * @param closeUnderlying whether close() closes source
     */
    public SnappyInputStream(InputStream source, boolean closeUnderlying)
    {
        this.source = source;
        this.closeUnderlying = closeUnderlying;
        this.buffer = new GrowableBuffer();
    }

    @Override
    public int read()
    {
        // Only the array form of read is supported.
        throw new StreamException("not implemented read()");
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException
    {
        // With nothing buffered, reads chunks until one gives data, or returns -1 when the source
        // ends at a chunk boundary. Then stops once len bytes are buffered or available() reports
        // 0, so fewer than len bytes may be returned.
        while (len > 0 && buffer.length() == 0)
        {
            if (!readChunk())
            {
                return -1;
            }
        }
        while (buffer.length() < len && source.available() > 0)
        {
            readChunk();
        }

        byte[] from = buffer.getBytes();
        if (len >= buffer.length()) {
            int readLen = buffer.length();
            System.arraycopy(from, 0, buf, off, readLen);
            buffer.clear();
            return readLen;
        }

        System.arraycopy(from, 0, buf, off, len);
        // Unread bytes are moved to the front of the buffer for the next call.
        buffer.remove(0, len);
        return len;
    }

    @Override
    public void close()
    {
        if (closeUnderlying)
        {
            try
            {
                source.close();
            }
            catch (IOException ex)
            {
                throw new StreamException(ex);
            }
        }
    }

    /** Reads one chunk; false when the source has ended before it. */
    private boolean readChunk() throws IOException
    {
        int chunkType = source.read();
        if (chunkType < 0)
        {
            return false;
        }
        byte[] lenBuffer = new byte[3];
        readFully(lenBuffer);
        // Three-byte little-endian length: bytes 0x10 0x00 0x01 give 0x010010 = 65552.
        int dataLength = (lenBuffer[0] & 0xff) | ((lenBuffer[1] & 0xff) << 8) | ((lenBuffer[2] & 0xff) << 16);

        if (chunkType == 0xff)
        {
            source.skipNBytes(dataLength); // stream identifier
        }
        else if (chunkType == 0)
        {
            //compressed data chunk
            byte[] crcBuffer = new byte[4];
            // The chunk length includes the 4-byte checksum, so anything shorter is malformed.
            if (dataLength < crcBuffer.length)
            {
                throw new StreamException("Snappy format error, invalid chunk length");
            }
            readFully(crcBuffer);

            long expectedCRC = ((crcBuffer[0] & 0xffL)) | ((crcBuffer[1] & 0xffL) << 8) | ((crcBuffer[2] & 0xffL) << 16) | ((crcBuffer[3] & 0xffL) << 24);

            byte[] compressedData = new byte[dataLength - crcBuffer.length];
            readFully(compressedData);

            ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
            SnappyBlockStream decompressedInput = new SnappyBlockStream(bis);
            decompressedInput.readHeader(); // reads header length

            // the uncompressed length comes from the block header
            long uncompressedLength = decompressedInput.getUncompressedLength() & 0xffffffffL;
            // Rejects an oversized length from the block header before allocating the output
            // array.
            if (uncompressedLength > MAX_UNCOMPRESSED_CHUNK_LENGTH)
            {
                throw new StreamException("Snappy format error, invalid uncompressed length");
            }
            byte[] decompressed = new byte[(int)uncompressedLength];
            int length = decompressedInput.read(decompressed);

            //Verify checksum
            ChecksumCalculator crc32 = new ChecksumCalculator();
            // The checksum covers the decompressed bytes actually read, not the compressed ones.
            crc32.update(decompressed, 0, length);
            if (maskChecksum(crc32.getValue()) != expectedCRC)
            {
                throw new StreamException("CRC failed.");
            }

            buffer.append(decompressed, 0, length);
        }
        else if (chunkType == 1)
        {
            //uncompressed data chunk
            byte[] crcBuffer = new byte[4];
            if (dataLength < crcBuffer.length)
            {
                throw new StreamException("Snappy format error, invalid chunk length");
            }
            readFully(crcBuffer);

            long expectedCRC = ((crcBuffer[0] & 0xffL)) | ((crcBuffer[1] & 0xffL) << 8) | ((crcBuffer[2] & 0xffL) << 16) | ((crcBuffer[3] & 0xffL) << 24);
            byte[] decompressed = new byte[dataLength - crcBuffer.length];
            readFully(decompressed);

            //Verify checksum
            ChecksumCalculator crc32 = new ChecksumCalculator();
            crc32.update(decompressed, 0, decompressed.length);
            if (maskChecksum(crc32.getValue()) != expectedCRC)
            {
                throw new StreamException("CRC failed.");
            }

            buffer.appendAll(decompressed);
        }
        else if (chunkType >= 0x80 && chunkType <= 0xfe)
        {
            // Chunk types 0x80 to 0xfe may be skipped; types 0x02 to 0x7f must be understood, so
            // they are errors.
            source.skipNBytes(dataLength); //skippable chunk
        }
        else if (chunkType >= 0x02 && chunkType <= 0x7f)
        {
            throw new StreamException("Snappy format error, unskippable block");
        }
        return true;
    }

    /**
     * Rotates the 32-bit CRC right by 15 bits and adds a fixed constant, modulo 2^32. For example,
     * 0x8000 rotates to 1, giving 0xa282ead9.
     */
    public long maskChecksum(long crc)
    {
        crc = crc & 0xffffffffL;
        long checkSum = ((crc) >> 15 | (crc) << 17) + (0xa282ead8L & 0xffffffffL);
        checkSum &= 0xffffffffL;
        return checkSum;
    }

    /**
     * Loops because a single read may return fewer bytes than requested. Running out of data
     * before the buffer is filled is an error.
     */
    private void readFully(byte[] buf) throws IOException
    {
        int offset = 0;
        int remain = buf.length;

        while (remain > 0)
        {
            int read = source.read(buf, offset, remain);

            if (read <= 0)
            {
                // the stream ended before the buffer was filled
                throw new StreamException("stream end");
            }

            offset += read;
            remain -= read;
        }
    }
}
