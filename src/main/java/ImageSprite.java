public class ImageSprite extends Cell
{

    public ImageSprite()
    {
    }

    public final void setImage(Picture img)
    {
        image = img;
        if(image != null && !transparent && !mirrored)
            setSize(image.height, image.width);
    }

    public void draw(RectPacker packer)
    {
        if(image == null)
            return;
        if(transparent || mirrored)
        {
            short imageHeight = image.height;
            short imageWidth = image.width;
            packer.drawTiled(image, image.height, image.width, (short)0, (short)0, (short)0, (short)0, imageHeight, imageWidth, posX, posY, width, height);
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
