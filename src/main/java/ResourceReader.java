/*
 * Reads a classpath resource stored as numbered blocks and presents them as one byte sequence.
 * Each block is opened under the name "/" + name + "." followed by the block index. Block 0 starts
 * with two big-endian ints, the block size and then the total size, and openBlock uses them to
 * work out each block's length. readBytes and readByte move on to the next block when bufferPos
 * reaches blockLimit. seek either skips forward in the open block or reopens the target block and
 * skips from its start, so only one block stream is open at a time.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends Stream{

    public InputStream stream;
    /**
     * Bytes consumed from the current block; reads advance to the next block once this reaches
     * blockLimit.
     */
    public int bufferPos;
    public int totalSize;
    public int blockSize;
    public ByteString pathBuffer;
    /**
     * Four-byte scratch array reused by readInt and readByte.
     */
    public byte []intBuffer = new byte[4];
    /**
     * Length of the current block, as computed by openBlock.
     */
    public int blockLimit;
    public int blockIndex;

    private static InputStream openResource(java.lang.String suffix)
    {
        // The name begins with '/', so getResourceAsStream treats it as an absolute resource path,
        // and a missing resource gives null.
        return System.out.getClass().getResourceAsStream(suffix);
    }

    public ResourceReader(ByteString name)
    {
        pathBuffer = new ByteString();
        init(name);
    }

    public final int readBytes(byte []bytes, int offset, int length)
    {

        int remaining = length;
        int end = offset + length;

        do {

            // When the current block is used up, it is closed and the next one is opened;
            // openBlock resets bufferPos and sets blockLimit. For example, a 10-byte request with
            // 4 bytes left in the block reads 4 bytes here and 6 from the next block.
            int bytesAvailable = blockLimit - bufferPos;

            if (bytesAvailable <= 0) {

                closeStream();
                blockIndex++;
                openBlock(blockIndex);
                bytesAvailable = blockLimit;

            }

            int bytesToRead = RandomUtil.minInt(remaining, bytesAvailable);

            try
            {
                int readTotal = 0;
                while (true)
                {
                    // read may return fewer bytes than asked for, so the loop keeps reading until
                    // the chunk is full; a null stream or read error is caught below.
                    readTotal += stream.read(bytes, end - remaining + readTotal, bytesToRead - readTotal);
                    if (readTotal == bytesToRead) break;
                    if (readTotal < 0)
                        throw new IOException();
                }

            } catch (Exception e) {
                return -1; // the block is missing or ended: nothing more is read

            }

            bufferPos += bytesToRead;
            remaining -= bytesToRead;

        } while (remaining > 0);

        return length;

    }

    public final byte readByte() {

        if (bufferPos >= blockLimit) {
            closeStream();
            blockIndex++;
            openBlock(blockIndex);
        }

        byte[] buffer = intBuffer;
        try {
            while (true) {
                int bytesRead = stream.read(buffer, 0, 1);
                if (bytesRead >= 1) break;
                if (bytesRead < 0) throw new IOException();
            }

        } catch (Exception ignored) {
            return -1; // the block is missing or ended: no byte is read

        }
        bufferPos += 1;
        return buffer[0];

    }

    public final int readInt()
    {
        byte bytes[] = intBuffer;
        readBytes(bytes, 0, 4);
        // Big-endian: the bytes 00 00 01 02 give 258.
        return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
    }

    public final void seek(int absolute_pos)
    {
        int total_size_ = totalSize;
        int block_size_ = blockSize;

        int block_index;
        int block_offset;

        if (absolute_pos >= total_size_) {

            // Positions at or past the end clamp to the end of the last block; with a total of
            // 3000 and a block size of 1024, that is block 2 at offset 952.
            block_index = (total_size_ - 1) / block_size_;
            block_offset = total_size_ - block_index * block_size_;

        } else {

            // For example, position 2500 with a block size of 1024 gives block 2 at offset 452.
            block_index = absolute_pos / block_size_;
            block_offset = absolute_pos % block_size_;

        }

        // A forward move inside the open block only skips the difference; a backward move, or a
        // move to another block, reopens the block and skips from its start, since the stream
        // cannot move back.
        if (block_index == blockIndex && block_offset >= bufferPos) {

            block_offset -= bufferPos;

        } else {

            blockIndex = block_index;
            closeStream();
            openBlock(blockIndex);

        }

        int bytes_skipped = 0;
        int bytes_step = -1;

        try
        {

            // skip may cover fewer bytes than asked for, so the loop repeats until the offset is
            // reached or skip returns 0, and bufferPos grows only by what was actually skipped.
            for (; bytes_skipped < block_offset && bytes_step != 0;
                    bytes_step = (int) stream.skip(block_offset - bytes_skipped), bytes_skipped += bytes_step);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        bufferPos += bytes_skipped;
    }

    private boolean isOpen()
    {
        if (stream != null) return true;
        return false;
    }

    private void init(ByteString name_first_part)
    {
        pathBuffer.append(ByteString.ofByte((byte)'/')
                .plus(name_first_part)
                .plus(ByteString.ofByte((byte)'.')));

        openBlock(0);
        if (isOpen()) {

            // blockSize is still 0 here, so openBlock left blockLimit alone; this temporary limit
            // keeps the two header reads from advancing to another block.
            totalSize = 4096;
            blockLimit = totalSize;

            // header: block size followed by total size
            int size = readInt();
            int total = readInt();
            bufferPos += 8;

            // A zero block size, or one larger than the total, makes the whole resource a single
            // block of total bytes.
            if (size == 0 || total < size) { size = total; }
            blockLimit = size;
            totalSize = total;
            blockSize = size;

            // bufferPos is above zero after the header reads, so seek(0) reopens block 0 and
            // reading starts again at its first byte.
            seek(0);

        }
    }

    private void closeStream()
    {
        try
        {
            stream.close();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        stream = null;
    }

    private void openBlock(int index)
    {

        int block_size = blockSize;

        if (block_size > 0) {

            // With a total of 3000 and a block size of 1024, full_blocks is 2, so blocks 0 and 1
            // are 1024 bytes long and block 2 is 952.
            int full_blocks = totalSize / block_size;

            int len;
            if (index < full_blocks) {
                len = block_size;
            } else {
                len = totalSize - full_blocks * block_size;
            }

            blockLimit = len;
        }

        bufferPos = 0;

        InputStream input_stream = openBlockStream(index);
        // A missing block leaves stream null, and the next read then returns -1.
        if (input_stream == null) {
            stream = null;
            return;
        }
        stream = input_stream;

    }

    private InputStream openBlockStream(int index)
    {
        return openResource(ByteStrings.decodeString(pathBuffer.plus(new ByteString(index))));
    }

}
