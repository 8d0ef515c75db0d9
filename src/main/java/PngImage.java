/*
 * Builds an image from stored parts: readImage reads sizes and a keep flag, assembles a byte
 * buffer from fixed byte strings and runs of reader bytes, and leaves a gap that decodeImage fills
 * with a second byte block read as an object. The buffer is then decoded with Image.createImage,
 * which sets width and height. When keep is set the buffer stays in pixels, so loadFrom can decode
 * another Picture's kept buffer with different gap contents.
 */
import javax.microedition.lcdui.Image;

public class PngImage extends Picture
{

    public PngImage()
    {
    }

    // rebuilds the complete image file from the stored parts before decoding it
    public void readImage(DataReader reader)
    {
        int length = reader.readInt();
        short meta0Len = reader.readShort();
        short meta1Len = reader.readShort();
        boolean keep = reader.readBool();
        int headerLen = 33;
        int meta0Size = meta0Len * 3;
        if(meta0Len > 0)
        {
            meta0Size += 12;
            headerLen = 33 + meta0Size;
        }
        if(meta1Len > 0)
        {
            headerLen += meta1Len + 12;
            length -= meta1Len + 4;
        }
        // The size works out to headerLen + length - 1; each write helper returns the next free
        // offset, which feeds the following write.
        byte data[] = new byte[headerLen + (4 + length - 21 + 12 + 4)];
        // After the opening string and 17 reader bytes the offset skips meta0Size bytes, the gap
        // decodeImage later fills from offset 33.
        int offset = writeInto(reader, 17, data, ByteStrings.encodeString("\u8950\u4E47\u0D0A\u1A0A\0\r\u4948\u4452", data, 0)) + meta0Size;
        if(meta1Len > 0)
        {
            data[offset++] = 0;
            data[offset++] = 0;
            data[offset++] = (byte)(meta1Len >>> 8);
            data[offset++] = (byte)(meta1Len & 0xff);
            offset = writeInto(reader, meta1Len + 4, data, ByteStrings.encodeString("\u7452\u4E53", data, offset));
        }
        ByteStrings.encodeString("\0\0\u4945\u4E44\uAE42\u6082", data, writeInto(reader, length - 21, data, ByteStrings.encodeString("\u4944\u4154", data, writeInto(reader, 4, data, offset))));
        byte rawPng[] = ResourceBytes.identity(ResourceBytes.castBytes(reader.readObject((byte)33, false, false)));
        decodeImage(data, rawPng);
        if(!keep)
            data = null;
        pixels = data;
    }

    public void setPixels(byte data[])
    {
    }

    public final void copyFrom(Picture img)
    {
        height = img.height;
        width = img.width;
    }

    public static int writeInto(DataReader reader, int length, byte out[], int offset)
    {
        reader.readBytes(out, offset, length);
        return offset + length;
    }

    public final void decodeImage(byte data[], byte rawPng[])
    {
        // The gap takes two zero bytes, a big-endian length, four fixed bytes and rawPng, so a
        // rawPng of 3 * meta0Len + 4 bytes fills it exactly: meta0Len 16 gives a 60-byte gap and
        // length 48.
        int pngLen = rawPng.length - 4;
        data[33] = 0;
        data[34] = 0;
        data[35] = (byte)(pngLen >>> 8);
        data[36] = (byte)(pngLen & 0xff);
        ByteStrings.encodeString("\u504C\u5445", data, 37);
        System.arraycopy(rawPng, 0, data, 41, rawPng.length);
        Image decoded = Image.createImage(data, 0, data.length);
        width = (short)decoded.getWidth();
        height = (short)decoded.getHeight();
        image = decoded;
    }

    public final Image getImage()
    {
        return image;
    }

    public final void loadFrom(Picture raw, byte identityData[])
    {
        byte rawPng[] = ResourceBytes.identity(identityData);
        // raw must have been read with keep set, otherwise its pixels are null.
        decodeImage(raw.pixels, rawPng);
        pixels = null;
    }

    public Image image;
}
