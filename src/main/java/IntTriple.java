/**
 * Helpers for three-int arrays that hold x, y and z at indexes 0, 1 and 2. Because copy reads its
 * source through the getters, the source needs at least three elements.
 */
public final class IntTriple {
   private static int getZ(int[] values) {
      return values[2];
   }

   public static int getX(int[] values) {
      return values[0];
   }

   public static int getY(int[] values) {
      return values[1];
   }

   public static int[] copy(int[] values) {
      int[] result = new int[3];
      result[0] = getX(values);
      result[1] = getY(values);
      result[2] = getZ(values);
      return result;
   }

   public static int[] of(int x, int y, int z) {
      int[] result = new int[3];
      result[0] = x;
      result[1] = y;
      result[2] = z;
      return result;
   }
}
