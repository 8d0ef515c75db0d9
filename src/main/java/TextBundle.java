/**
 * Keeps the owner Picture and ByteStrings built from three of the five text arguments: the first
 * becomes firstPart, the fifth secondPart and the third thirdPart. The second and fourth arguments
 * are not kept.
 */
public final class TextBundle
{
    public ByteString firstPart;
    public ByteString secondPart;
    public ByteString thirdPart;
    public Picture owner;
    
    public TextBundle(final ByteString byteString, final ByteString byteString2, final ByteString byteString3, final ByteString byteString4, final ByteString byteString5, final Picture owner) {
        this.firstPart = new ByteString(byteString);
        new ByteString(byteString2);
        this.secondPart = new ByteString(byteString5);
        new ByteString(byteString4);
        this.thirdPart = new ByteString(byteString3);
        this.owner = owner;
    }
}
