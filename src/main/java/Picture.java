/*
 * Abstract image data: a size in pixels and a raw byte buffer. Subclasses supply the platform
 * Image and accept new pixel bytes.
 */
import javax.microedition.lcdui.Image;

public abstract class Picture
{
    public short width;
    public short height;
    public byte[] pixels;
    
    public Picture() {
        this.pixels = null;
    }
    
    public static Picture cast(final Object o) {
        return (Picture)o;
    }
    
    public abstract Image getImage();
    
    public abstract void setPixels(final byte[] p0);
}
