/*
 * Draws filled rectangles and image regions on the Graphics held in g, which must be set before
 * any drawing. fillRect adds the renderer's offsets and clips to its own bounds, while drawImage
 * clips only to the destination rectangle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer extends RectPacker {
   public Graphics g;

   public SpriteRenderer(int[] bounds) {
      super(bounds);
   }

   private void setClip(int x, int y, int w, int h) {
      this.g.setClip(x, y, w, h);
   }

   // Fills the given rectangle clipped to this renderer's bounds.
   private void fillBounds(short x1, short y1, short w1, short h1) {
      int x2 = this.left + this.width;
      int w2 = x1 + w1;
      int y2 = this.top + this.height;
      int h2 = y1 + h1;
      short x = (short)(this.left > x1 ? this.left : x1);
      short y = (short)(this.top > y1 ? this.top : y1);
      int right = x2 < w2 ? x2 : w2;
      int bottom = y2 < h2 ? y2 : h2;
      // For example, bounds with left 0 and width 100 and a rectangle at x 80 with width 40 give x
      // 80 and w 20. A rectangle fully outside gives a zero or negative size.
      short w = (short)(right - x);
      short h = (short)(bottom - y);
      this.setClip(x, y, w, h);
      this.g.fillRect(x, y, w, h);
   }

   public final void fillRect(short x, short y, short w, short h, int red, int green, int blue) {
      this.g.setColor(red, green, blue);
      this.fillBounds((short)(x + this.offsetX), (short)(y + this.offsetY), w, h);
   }

   public final void drawImage(Picture picture, int x, int y, int srcX, int srcY, int width, int height, byte transform) {
      Image image = picture.getImage();
      this.setClip(x, y, width, height);
      if (transform != 0) {
         this.g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
      } else {
         // The whole image is shifted so the source point lands at (x, y), and the clip set above
         // cuts it to width by height.
         this.g.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
      }

   }
}
