/**
 * Short-array helpers that count in groups of eight: readShorts reads 8 shorts per count, and
 * lengthDiv8 gives the number of groups back.
 */
public final class ShortArrays {
   public static int lengthDiv8(short[] values) {
      return values.length >> 3;
   }

   public static short[] castShorts(Object values) {
      return (short[])values;
   }

   public static short[] readShorts(DataReader reader) {
      int byteCount = reader.readInt();
      return reader.readShorts(byteCount << 3);
   }
}
