/**
 * Sorts sound ids into categories: 0 and 12 give 0, 2 through 10 give 1, and any other id gives
 * -1.
 */
public final class KeyCategory {
   public static int categoryOf(int soundId) {
      switch(soundId) {
      case 0:
         return 0;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10: // the music of stage 8 (BattleScreen: 2 + PlayState.level)
         return 1;
      case 12:
         return 0;
      default:
         return -1;
      }
   }
}
