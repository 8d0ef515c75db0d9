// The dirty-rectangle renderer: collects the screen rectangles of changed cells, then repaints the tree through them with clip and translation.
public abstract class RectPacker
{
    public short[] bounds;
    public short left;
    public short top;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public short[] rects;
    public int count;
    public int capacity;

    // cfg: screen width, screen height, and the number of dirty rectangles kept apart
    public RectPacker(int[] cfg)
    {
        bounds = RectUtil.makeRect((short)0, (short)0, (short)cfg[0], (short)cfg[1]);
        capacity = cfg[2];
        if(capacity < 1)
            capacity = 1;
        rects = new short[capacity * 4];
        count = 0;
        setBoundsOffset(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public static RectPacker create(int[] cfg)
    {
        return new SpriteRenderer(cfg);
    }

    public abstract void fillRect(short x, short y, short w, short h, int red, int green, int blue);

    public abstract void drawImage(Picture picture, int x, int y, int srcX, int srcY, int width, int height, byte transform);

    // Marks the screen area of a cell of the shown tree for repainting
    public final void invalidate(Cell cell)
    {
        if(cell.isRoot())
            addRect(cell.absoluteX(), cell.absoluteY(), cell.width, cell.height);
    }

    // Adds a rectangle to the dirty list, merged with every rectangle it meets; a full list is merged into one
    public final void addRect(int x, int y, int w, int h)
    {
        int x1 = Math.max(x, bounds[0]);
        int y1 = Math.max(y, bounds[1]);
        int x2 = Math.min(x + w, bounds[0] + bounds[2]);
        int y2 = Math.min(y + h, bounds[1] + bounds[3]);
        if(x2 <= x1 || y2 <= y1)
            return;
        short r[] = rects;
        int i = 0;
        while(i < count)
        {
            int j = i << 2;
            if(r[j] <= x2 && x1 <= r[j] + r[j + 2] && r[j + 1] <= y2 && y1 <= r[j + 1] + r[j + 3])
            {
                x1 = Math.min(x1, r[j]);
                y1 = Math.min(y1, r[j + 1]);
                x2 = Math.max(x2, r[j] + r[j + 2]);
                y2 = Math.max(y2, r[j + 1] + r[j + 3]);
                removeRect(i);
                i = 0;
            } else
            {
                i++;
            }
        }
        if(count == capacity)
        {
            for(i = 0; i < count; i++)
            {
                int j = i << 2;
                x1 = Math.min(x1, r[j]);
                y1 = Math.min(y1, r[j + 1]);
                x2 = Math.max(x2, r[j] + r[j + 2]);
                y2 = Math.max(y2, r[j + 1] + r[j + 3]);
            }
            count = 0;
        }
        int j = count << 2;
        r[j] = (short)x1;
        r[j + 1] = (short)y1;
        r[j + 2] = (short)(x2 - x1);
        r[j + 3] = (short)(y2 - y1);
        count++;
    }

    private void removeRect(int i)
    {
        count--;
        System.arraycopy(rects, count << 2, rects, i << 2, 4);
    }

    public final boolean canPaint()
    {
        return count > 0;
    }

    // Repaints each dirty rectangle inside the current clip: clears it, then draws the root into it
    public final void pack()
    {
        GameApp root = GameApp.getInstance();
        short l = left;
        short t = top;
        short w = width;
        short h = height;
        for(int i = 0; i < count; i++)
        {
            int j = i << 2;
            offsetX = 0;
            offsetY = 0;
            setClip(l, t, w, h);
            if(clipTo(rects[j], rects[j + 1], rects[j + 2], rects[j + 3]))
            {
                fillRect(left, top, width, height, 0, 0, 0);
                if(root != null)
                    root.draw(this);
            }
        }
        count = 0;
        offsetX = 0;
        offsetY = 0;
        setClip(l, t, w, h);
    }

    public final void translate(short dx, short dy)
    {
        offsetX += dx;
        offsetY += dy;
    }

    // The clip, in the translated coordinates
    public final short getX()
    {
        return (short)(left - offsetX);
    }

    public final short getY()
    {
        return (short)(top - offsetY);
    }

    public final short getWidth()
    {
        return width;
    }

    public final short getHeight()
    {
        return height;
    }

    // Sets the clip, given in the translated coordinates
    public final void setBoundsOffset(short x, short y, short w, short h)
    {
        left = (short)(x + offsetX);
        top = (short)(y + offsetY);
        width = w;
        height = h;
    }

    // Puts back a clip saved before clipTo narrowed it (screen coordinates)
    private void setClip(short l, short t, short w, short h)
    {
        left = l;
        top = t;
        width = w;
        height = h;
    }

    // Narrows the clip to a rectangle in the translated coordinates; false when nothing is left
    private boolean clipTo(short x, short y, short w, short h)
    {
        int ax = x + offsetX;
        int ay = y + offsetY;
        int x1 = Math.max(ax, left);
        int y1 = Math.max(ay, top);
        int x2 = Math.min(ax + w, left + width);
        int y2 = Math.min(ay + h, top + height);
        left = (short)x1;
        top = (short)y1;
        width = (short)(x2 - x1);
        height = (short)(y2 - y1);
        return width > 0 && height > 0;
    }

    // Draws the source rectangle of a picture at x, y, cut to the clip
    public final void drawImage(Picture picture, short x, short y, short srcX, short srcY, short w, short h)
    {
        if(picture == null)
            return;
        int ax = x + offsetX;
        int ay = y + offsetY;
        int x1 = Math.max(ax, left);
        int y1 = Math.max(ay, top);
        int x2 = Math.min(ax + w, left + width);
        int y2 = Math.min(ay + h, top + height);
        if(x2 <= x1 || y2 <= y1)
            return;
        drawImage(picture, x1, y1, (srcX + x1) - ax, (srcY + y1) - ay, x2 - x1, y2 - y1, (byte)0);
    }

    // Fills the area x, y, w, h with the source rectangle of a picture, repeated every stepX, stepY and drawn at offX, offY in each step
    public final void drawTiled(Picture picture, short stepX, short stepY, short offX, short offY, short srcX, short srcY, short srcW, short srcH, 
            short x, short y, short w, short h)
    {
        if(picture == null)
            return;
        if(stepX <= 0)
            stepX = srcW;
        if(stepY <= 0)
            stepY = srcH;
        if(stepX <= 0 || stepY <= 0)
            return;
        short l = left;
        short t = top;
        short cw = width;
        short ch = height;
        if(clipTo(x, y, w, h))
        {
            int clipX = left - offsetX;
            int clipY = top - offsetY;
            int startX = x + Math.max(0, (clipX - x) / stepX - 1) * stepX;
            int startY = y + Math.max(0, (clipY - y) / stepY - 1) * stepY;
            for(int ty = startY; ty < y + h && ty + offY < clipY + height; ty += stepY)
            {
                for(int tx = startX; tx < x + w && tx + offX < clipX + width; tx += stepX)
                    drawImage(picture, (short)(tx + offX), (short)(ty + offY), srcX, srcY, srcW, srcH);

            }

        }
        setClip(l, t, cw, ch);
    }

    // Draws len characters of text from index from as one line in the cell x, y, w, h, placed by align (0 left, 1 centre, 2 right) on its width lineWidth
    public final void drawCell(ByteString text, short x, short y, short w, short h, IconSet font, byte align, int from, int len, short lineWidth)
    {
        short l = left;
        short t = top;
        short cw = width;
        short ch = height;
        if(clipTo(x, y, w, h))
            drawLine(text, font, x, y, w, align, from, len, lineWidth);
        setClip(l, t, cw, ch);
    }

    // Draws the wrapped lines of a text from line curLine on, one line pitch (font kind) apart, inside the cell x, y, w, h.
    // breaks holds per line the start index (low 16 bits) and the index of its last character (high 16 bits); widths the width of each line.
    public final void drawRowSpans(ByteString text, int[] breaks, short lines, short x, short y, short w, short h, short curLine, IconSet font, byte align, short[] widths)
    {
        short l = left;
        short t = top;
        short cw = width;
        short ch = height;
        if(clipTo(x, y, w, h))
        {
            int pitch = font.getKind();
            int ty = y;
            for(int i = curLine; i < lines && ty < y + h; i++)
            {
                int start = breaks[i] & 0xffff;
                int end = breaks[i] >> 16;
                drawLine(text, font, x, (short)ty, w, align, start, (end - start) + 1, widths[i]);
                ty += pitch;
            }

        }
        setClip(l, t, cw, ch);
    }

    private void drawLine(ByteString text, IconSet font, short x, short y, short w, byte align, int from, int len, short lineWidth)
    {
        if(len <= 0)
            return;
        int tx = x;
        if(align == 1)
            tx += (w - lineWidth) >> 1;
        else
        if(align == 2)
            tx += w - lineWidth;
        font.paint(this, text, (short)tx, y, from, len);
    }
}
