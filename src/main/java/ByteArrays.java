public final class ByteArrays {
   public static byte[] readBytes(DataReader reader) {
      int count = reader.readSize();
      return reader.readByteArray(count);
   }

   public static byte[] emptyBytes() {
      return null;
   }

   public static byte[] identityBytes(byte[] value) {
      return value;
   }
}
