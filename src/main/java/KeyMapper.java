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
      case 35:
         return 18;
      case 42:
         return 17;
      case 48:
         return 7;
      case 49:
         return 8;
      case 50:
         return 9;
      case 51:
         return 10;
      case 52:
         return 11;
      case 53:
         return 12;
      case 54:
         return 13;
      case 55:
         return 14;
      case 56:
         return 15;
      case 57:
         return 16;
      default:
         try {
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
