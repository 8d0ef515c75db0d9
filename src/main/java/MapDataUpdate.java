/**
 * Reads a picture section (object type 21) and the byte block that follows it (type 33), copies
 * the section into this image, and decodes the bytes into it. The section is kept as mapData so
 * setPixels can decode new bytes into the same picture later, which requires readImage to have run
 * first.
 */
public final class MapDataUpdate extends PngImage {
  public Picture mapData;

  public final void readImage(DataReader reader) {
    Picture section = Picture.cast(reader.readObject((byte) 21, true, false));
    copyFrom(section);
    byte[] data = ResourceBytes.castBytes(reader.readObject((byte) 33, false, false));
    decodeInto(section, data);
    mapData = section;
    return;
  }

  private void decodeInto(Picture picture, byte[] data) {
    loadFrom(picture, data);
  }

  public final void setPixels(byte[] pixels) {
    decodeInto(mapData, pixels);
    return;
  }
}
