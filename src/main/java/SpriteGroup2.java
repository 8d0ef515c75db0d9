/**
 * Container cell with a scroll offset, optional clipping and an ordered child list linked from
 * firstChild through nextSibling to lastChild. Drawing translates by position minus scroll and
 * paints visible children first to last, so later children appear on top. Hit testing walks last
 * to first, so the topmost child wins. The list helpers keep firstChild and lastChild consistent
 * and invalidate the moved cell; previousSibling, which removeChild and hit testing use, walks
 * from firstChild each time. computeShift and fitChild scroll the group so that a nested
 * descendant comes into view.
 */
public class SpriteGroup2 extends Cell
{
    /**
     * The scroll offset is subtracted from the position when drawing and added back when hit
     * testing, so children are laid out in scrolled content coordinates.
     */
    public short scrollX, scrollY;
    public boolean clipping;

    public Cell firstChild = null;
    public Cell lastChild = null;

    public byte index = (byte)-1;

    public SpriteGroup2()
    {
    }

    public SpriteGroup2(SpriteGroup2 parent)
    {
        setParent(parent);
    }

    public void readFrom(DataReader reader)
    {
        super.readFrom(reader);

        this.scrollX = reader.readShort();
        this.scrollY = reader.readShort();
        this.clipping = reader.readBool();
        this.index = reader.readByte();

        // A short child count is read first, then each child is read with readObject(67, true,
        // false) and attached to this group through setParent.
        int i = 0, length = reader.readShort();
        for (; i < length; i++) {
            Cell child = Cell.cast(reader.readObject((byte)67, true, false));
            child.setParent(this);
        }
    }

    @Override
    public final void setEnabled(boolean enabled)
    {
        // Children are updated before the group itself, then an event -122 carries 1 for enabled
        // and 0 for disabled.
        for (Cell child = firstChild; child != null; child = child.nextSibling)
            child.setEnabled(enabled);

        super.setEnabled(enabled);
        dispatchEvent(this, -122, enabled ? 1:0);
    }

    // property 13 holds the bounds rectangle; moving the group moves its scroll origin along
    @Override
    public final void onShow(int property, boolean write, AnimatedSprite value)
    {
        if (write)
        {
            switch (property)
            {
                case 13:
                {
                    short[] rect = value.getRect();
                    short newX = RectUtil.getFirst(rect);
                    short newY = RectUtil.getSecond(rect);
                    short newWidth = RectUtil.getThird(rect);
                    short newHeight = RectUtil.getFourth(rect);
                    short oldX = this.posX;
                    short oldY = this.posY;
                    setBounds(newX, newY, newWidth, newHeight);
                    // The scroll moves by the same delta as the position, so posX - scrollX and
                    // the children's screen position stay the same: moving from x 10 to 30 with
                    // scrollX 0 makes scrollX 20, and the translation stays 10.
                    shiftOffset((short)(newX - oldX), (short)(newY - oldY));
                    return;
                }
                default:
                    break;
            }
        }
        else
        {
            switch (property)
            {
                case 13:
                    // Reading property 13 reports the current bounds; any other property falls
                    // through to Cell.
                    value.setRect(this.posX, this.posY, width, height);
                    return;
                default:
                    break;
            }
        }
        super.onShow(property, write, value);
    }

    public final void draw(RectPacker g)
    {

        // This translation is undone once the children are drawn.
        short x = (short)(posX - scrollX);
        short y = (short)(posY - scrollY);

        g.translate(x, y);

        if (clipping){
            short parentX = g.getX();
            short parentY = g.getY();
            short parentW = g.getWidth();
            short parentH = g.getHeight();
            short clipX = scrollX;
            short clipY = scrollY;
            short ownerW = width;
            // The current clip is intersected with the visible area from scrollX to scrollX+width
            // and from scrollY to scrollY+height; a clip of 0..100 with scrollX 30 and width 50
            // gives 30..80. Children are drawn only when the intersection is non-empty, and the
            // old clip is restored afterwards.
            int parentRight = parentX + parentW;
            int clipRight = clipX + ownerW;
            int parentBottom = parentY + parentH;
            int clipBottom = clipY + height;

            // intersect the current clip with the visible scroll area
            if (parentX > clipX) clipX = parentX;
            if (parentY > clipY) clipY = parentY;
            if (parentRight < clipRight) clipRight = parentRight;
            if (parentBottom < clipBottom) clipBottom = parentBottom;

            short clipW = (short)(clipRight - clipX);
            short clipH = (short)(clipBottom - clipY);

            if (clipW > 0 && clipH > 0){

                g.setBoundsOffset(clipX, clipY, clipW, clipH);

                drawChildren(g);

                g.setBoundsOffset(parentX, parentY, parentW, parentH);

            }

        } else {

            drawChildren(g);

        }

        g.translate((short)(-x), (short)(-y));

    }

    public final void drawChildren(RectPacker g)
    {
        for (Cell c = firstChild; c != null; c = c.nextSibling){
            // An invisible child is not drawn, so its descendants are skipped too.
            if (!c.visible) continue;
            c.draw(g);
        }
    }

    public Cell findChildAt(short px, short py)
    {

        // A disabled group, or a point outside its bounds, hits nothing, not even a child.
        if (!enabled || !containsPoint(px, py)) return null;

        // Parent coordinates become content coordinates: px 50 with posX 10 and scrollX 20 gives
        // 60.
        short child_x = (short)(px - posX + scrollX);
        short child_y = (short)(py - posY + scrollY);

        for (Cell c = lastChild; c != null; c = previousSibling(c))
        {
            Cell hit = c.findChildAt(child_x, child_y);
            if (hit != null) return hit;
        }

        // When no child is hit, Cell's own test decides.
        return super.findChildAt(px, py);

    }

    public final Cell childAt(int position)
    {
        // A position equal to the child count returns null; a larger one throws
        // NullPointerException.
        Cell c = firstChild;
        for (int i = 0; i < position; i++)
            c = c.nextSibling;
        return c;
    }
    
    public final void prependChild(Cell widget)
    {
        // Does nothing when the group has fewer than two children.
        if (lastChild != firstChild){
            removeChild(widget);
            widget.nextSibling = firstChild;
            firstChild = widget;
        }
    }

    public final void moveToBack(Cell widget)
    {
        // Moves the widget to the end of the list, so it is drawn last and hit first.
        if (lastChild != firstChild)
        {
            removeChild(widget);
            appendChild(widget);
        }
    }

    public final Cell previousSibling(Cell w)
    {
        Cell prev = null;
        // Returns null for the first child, after a linear walk from firstChild.
        for (Cell c = firstChild; c != null && w != c; c = c.nextSibling)
            prev = c;
        return prev;
    }

    public final void appendChild(Cell w)
    {
        Cell current_last = lastChild;
        // Cleared so that a reused cell does not drag its old chain along.
        w.nextSibling = null;
        if (current_last != null)
            current_last.nextSibling = w;
        else
            firstChild = w;

        lastChild = w;
        w.invalidate();

    }

    public final void removeChild(Cell w)
    {
        Cell _next = w.nextSibling;
        Cell _prev = previousSibling(w);

        // Removing the last child makes its predecessor lastChild, removing the first makes its
        // successor firstChild, and removing the only child empties both.
        if (_next == null) lastChild = _prev;

        if (_prev != null)
            _prev.nextSibling = _next;
        else
            firstChild = _next;

        w.nextSibling = null;
        w.invalidate();
    }

    public final void shiftOffset(short delta_x, short delta_y)
    {
        // Moves the offset by a relative amount; setOffset sets it absolutely.
        scrollX += delta_x;
        scrollY += delta_y;
        super.invalidate();
    }

    public final void fitChild(Cell w, boolean check_bottom_right)
    {
        short[] path = PathUtil.create();

        computeShift(path, w, check_bottom_right);

        shiftOffset(PathUtil.first(path), PathUtil.second(path));
    }

    // computes how far the scroll offset must move so that the given descendant becomes visible
    public final void computeShift(short[] path, Cell w, boolean check_bottom_right)
    {

        int dx = 0;
        int dy = 0;
        int delta_x = 0;
        int delta_y = 0;
        SpriteGroup2 widget;

        // The ancestors' posX - scrollX values between w and this group are summed to place w in
        // this group's content coordinates.
        for (widget = w.parent; widget != null && widget != this; widget = widget.parent)
        {
            delta_x += widget.posX - widget.scrollX;
            delta_y += widget.posY - widget.scrollY;
        }

        // When this group is not an ancestor of w, the shift is zero.
        if (widget == null){
            PathUtil.setFirst((short) 0, path);
            PathUtil.setSecond((short) 0, path);
            return;
        }

        int widget_left_dx = delta_x + w.posX - scrollX;
        int widget_top_dy = delta_y + w.posY - scrollY;

        // A positive widget_right_dx is how far w's right edge reaches past the visible width;
        // widget_bottom_dy works the same way for the bottom edge.
        int widget_right_dx = widget_left_dx + w.width - width;
        int widget_bottom_dy = widget_top_dy + w.height - height;

        boolean w_wider_than_group = w.width > width;
        boolean w_taller_than_group = w.height > height;

        // An oversized widget has its right or left edge aligned, depending on the flag; one that
        // fits is scrolled just enough. With width 100, scrollX 0 and a direct child at x 120 of
        // width 30, left is 120 and right is 50, so dx is 50 and the child then shows at 70..100.
        if (w_wider_than_group)
            dx = check_bottom_right ? widget_right_dx : widget_left_dx;
        else {
            if (widget_left_dx < 0) dx = widget_left_dx;
            if (widget_right_dx > 0) dx = widget_right_dx;
        }

        if (w_taller_than_group)
            dy = check_bottom_right ? widget_bottom_dy : widget_top_dy;
        else {
            if (widget_top_dy < 0) dy = widget_top_dy;
            if (widget_bottom_dy > 0) dy = widget_bottom_dy;
        }

        PathUtil.setFirst((short) dx, path);
        PathUtil.setSecond((short) dy, path);
    }

    public final void setOffset(short new_x, short new_y)
    {
        scrollX = new_x;
        scrollY = new_y;
        super.invalidate();
    }

    public static SpriteGroup2 fromObject(Object obj)
    {
        return (SpriteGroup2)obj;
    }

}
