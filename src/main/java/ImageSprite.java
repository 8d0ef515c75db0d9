/**
 * A cell that draws one Picture: with neither flag set it calls drawImage over the cell's width
 * and height, and with transparent or mirrored set it uses drawTiled across that area. readFrom
 * loads the picture and both flags after the base cell data.
 */
public class ImageSprite extends Cell
{

    public ImageSprite()
    {
    }

    public final void setImage(Picture img)
    {
        image = img;
        // Only a plain sprite takes the image's size; with either flag set the cell keeps its own
        // width and height.
        if(image != null && !transparent && !mirrored)
            setSize(image.width, image.height);
    }

    public void draw(RectPacker packer)
    {
        if(image == null)
            return;
        if(transparent || mirrored)
        {
            short imageWidth = image.width;
            short imageHeight = image.height;
            packer.drawTiled(image, image.width, image.height, (short)0, (short)0, (short)0, (short)0, imageWidth, imageHeight, posX, posY, width, height);
        } else
        {
            packer.drawImage(image, posX, posY, (short)0, (short)0, width, height);
        }
    }

    public void readFrom(DataReader reader)
    {
        super.readFrom(reader);
        image = Picture.cast(reader.readObject((byte)21, true, false));
        byte flags = reader.readByte();
        // Bit 1 sets transparent and bit 2 mirrored, so a flag byte of 3 sets both.
        transparent = (flags & 1) != 0;
        mirrored = (flags & 2) != 0;
    }

    public static ImageSprite fromObject(Object raw)
    {
        return (ImageSprite)raw;
    }

    public Picture image;
    public boolean transparent;
    public boolean mirrored;
}
