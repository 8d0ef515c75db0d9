/**
 * A static counter that starts at zero and grows by one per increment call.
 */
public final class Tally {
   public static int count = 0;

   public static void increment() {
      count++;
   }
}
