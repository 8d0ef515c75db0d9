/**
 * Byte-array helpers that read a length-prefixed array from a DataReader, or return null or the
 * given array.
 */
public final class ByteArrays {
   public static byte[] readBytes(DataReader reader) {
      int count = reader.readInt();
      return reader.readBytes(count);
   }

   public static byte[] emptyBytes() {
      return null;
   }

   public static byte[] identityBytes(byte[] value) {
      return value;
   }
}
