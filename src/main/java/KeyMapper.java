/*
 * Turns device key codes into the game's own key numbers. The number, star and pound keys map
 * straight to fixed values, and any other code goes through the current screen's game actions. The
 * constructor registers five key settings with GameApp. instance keeps a single mapper in the
 * GameContext and creates it on first use.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
   public KeyMapper() {
      GameApp.getInstance().setKey(20, 5);
      GameApp.getInstance().setKey(26, 5);
      GameApp.getInstance().setKey(22, 6);
      GameApp.getInstance().setKey(23, 6);
      GameApp.getInstance().setKey(27, 6);
   }

   public static KeyMapper instance() {
      GameContext ctx = GameContext.instance();
      if (ctx.keyMapper == null) {
         ctx.keyMapper = new KeyMapper();
      }

      return ctx.keyMapper;
   }

   // Maps '#', '*' and the digit keys directly; other keys go through the canvas game actions.
   public static int mapKey(int keyCode) {
      switch(keyCode) {
      case 0:
         return 0;
      case Canvas.KEY_POUND:
         return 18;
      case Canvas.KEY_STAR:
         return 17;
      case Canvas.KEY_NUM0:
         return 7;
      case Canvas.KEY_NUM1:
         return 8;
      case Canvas.KEY_NUM2:
         return 9;
      case Canvas.KEY_NUM3:
         return 10;
      case Canvas.KEY_NUM4:
         return 11;
      case Canvas.KEY_NUM5:
         return 12;
      case Canvas.KEY_NUM6:
         return 13;
      case Canvas.KEY_NUM7:
         return 14;
      case Canvas.KEY_NUM8:
         return 15;
      case Canvas.KEY_NUM9:
         return 16;
      default:
         try {
            // This only works while the current screen is a Canvas. Any exception from the cast,
            // or from getGameAction on an invalid code, gives 0, the same value as an unmapped
            // key.
            switch(((Canvas)tetrispop.getScreen()).getGameAction(keyCode)) {
            case Canvas.UP:
               return 1;
            case Canvas.LEFT:
               return 3;
            case Canvas.RIGHT:
               return 4;
            case Canvas.DOWN:
               return 2;
            case Canvas.FIRE:
               return 20;
            default:
               return 0;
            }
         } catch (Exception e) {
            return 0;
         }
      }
   }
}
