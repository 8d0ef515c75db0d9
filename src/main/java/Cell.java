/**
 * Abstract node in a tree of on-screen elements, holding a position and size in its parent's
 * coordinates, visibility and enabled flags, and a link to its parent panel. Events start at a
 * node and climb the parent chain until some node's handler returns true. Geometry and visibility
 * setters call invalidate before and after the change, so the current renderer learns of both the
 * old and the new area. setParent keeps the parent's child list and the root notifications in
 * step, and onShow maps numbered property modes between this node and an animated sprite in either
 * direction.
 */
public abstract class Cell extends Observer {

    /**
     * While false, invalidate reports nothing and findChildAt never returns this node.
     */
    public boolean visible;

    public boolean enabled;

    public Cell nextSibling;

    public short posX;

    public short posY;

    public short width;

    public short height;
    /**
     * Changed through setParent, which also updates the parent's child list; absolute coordinates
     * and event bubbling both follow this link.
     */
    public SpriteGroup2 parent;

    public Cell() {
        visible = true;
        enabled = true;
    }

    /**
     * A plain cast: null passes through, and any non-Cell object throws ClassCastException.
     */
    public static Cell cast(Object spriteNode) {
        Cell result = (Cell) spriteNode;
        return result;
    }

    /**
     * updateRoot(false) runs while the old parent is still linked, so its isRoot check sees the
     * old chain; updateRoot(true) runs after appending, so it sees the new chain. Passing the
     * current parent removes the node and appends it again.
     */
    public final void setParent(SpriteGroup2 newParent) {
        SpriteGroup2 oldParent = parent;

        if (oldParent != null) {
            updateRoot(false);
            oldParent.removeChild(this);
        }

        parent = newParent;

        if (newParent != null) {
            newParent.appendChild(this);
            updateRoot(true);
        }
    }

    public final void activate() {
        GameApp.getInstance().switchTo(this);
    }

    /**
     * Bubbles event -128 from this node upward, carrying 1 when focused and 0 otherwise.
     */
    public final void setFocused(boolean flag) {
        dispatchEvent(this, -128, flag ? 1 : 0);
    }

    public Cell resolveActive() {
        return this;
    }

    /**
     * True when the app's current node is this node or any descendant, since contains walks up
     * from that node.
     */
    public final boolean isCurrentNode() {
        GameApp app = GameApp.getInstance();
        return contains(app.currentNode);
    }

    /**
     * The node itself counts, and a null argument gives false.
     */
    public final boolean contains(Cell node) {
        while (node != null) {
            if (node == this) {
                return true;
            }

            node = node.parent;
        }

        return false;
    }

    /**
     * Counts this node too: a node with no parent gives 1, and its direct child gives 2.
     */
    public final int getDepth() {
        int length = 0;
        Cell cur = this;

        do {
            length++;
            cur = cur.parent;
        } while (cur != null);

        return length;
    }

    /**
     * Each node on the way up gets handleEvent and then onEventAlt; the first true stops the
     * climb, and an unhandled event simply ends at the top.
     */
    public final void dispatchEvent(Cell source, int eventId, int data) {
        Cell cur = this;

        do {
            if (cur.handleEvent(source, eventId, data)) {
                return;
            }

            if (cur.onEventAlt(source, eventId, data)) {
                return;
            }

            cur = cur.parent;
        } while (cur != null);
    }

    public boolean handleEvent(Cell source, int eventId, int data) {
        return false;
    }

    public boolean onEventAlt(Cell source, int eventId, int data) {
        return false;
    }

    /**
     * Invalidating both before and after the change makes the renderer repaint the area that was
     * left as well as the area now covered.
     */
    public final void setBounds(short newX, short newY, short newW, short newH) {
        invalidate();

        posX = newX;
        posY = newY;
        width = newW;
        height = newH;

        onBoundsChanged();
        invalidate();
    }

    public final void setPosition(short newX, short newY) {
        invalidate();

        posX = newX;
        posY = newY;

        onBoundsChanged();
        invalidate();
    }

    /**
     * Adds each ancestor's posY and subtracts its scrollY, recursively. Example: posY 10 under a
     * parent at 50 scrolled by 20 with no grandparent gives 10 + 50 - 20 = 40. The short cast
     * wraps sums past 32767.
     */
    public final short absoluteY() {
        SpriteGroup2 panel = parent;

        if (panel == null) {
            return posY;
        }

        return (short) (posY + panel.absoluteY() - panel.scrollY);
    }

    public final short absoluteX() {
        SpriteGroup2 panel = parent;

        if (panel == null) {
            return posX;
        }

        return (short) (posX + panel.absoluteX() - panel.scrollX);
    }

    /**
     * Inclusive last row: posY 10 with height 5 gives 14.
     */
    public final short bottom() {
        return (short) (posY + height - 1);
    }

    public final short right() {
        return (short) (posX + width - 1);
    }

    /**
     * Subtraction binds tighter than the shift, so half of the spare space is added. Example:
     * targetX 0, containerW 100, width 40 gives posX 30. When the node is wider, the arithmetic
     * shift rounds down: -5 >> 1 is -3. Neither invalidate nor onBoundsChanged is called here.
     */
    public final void center(short targetX, short targetY, short containerW, short containerH) {
        posX = (short) (targetX + (containerW - width >> 1));
        posY = (short) (targetY + (containerH - height >> 1));
    }

    public final void setSize(short newW, short newH) {
        invalidate();

        width = newW;
        height = newH;

        onBoundsChanged();
        invalidate();
    }

    /**
     * Because invalidate checks visible, hiding is repainted by the first call and showing by the
     * second.
     */
    public final void setVisible(boolean vis) {
        if (visible != vis) {
            invalidate();
            visible = vis;
            onVisibilityChanged();
            invalidate();
        }
    }

    /**
     * Needs a parent; with none, the call throws NullPointerException.
     */
    public final void sendToBack() {
        parent.moveToBack(this);
        invalidate();
    }

    public final void bringToFront() {
        parent.prependChild(this);
        invalidate();
    }

    /**
     * Climbs to the topmost ancestor and reports whether it is the app instance, that is, whether
     * this node hangs in the app's tree.
     */
    public final boolean isRoot() {
        Cell cur = this;
        Cell prev;

        do {
            prev = cur;
            cur = cur.parent;
        } while (cur != null);

        return prev == GameApp.getInstance();
    }

    /**
     * On deactivation, if this node was the app's current node, the app's own activate is called.
     */
    public void onActiveChange(boolean active) {
        if (active) {
            return;
        }

        GameApp app = GameApp.getInstance();

        if (app.currentNode == this) {
            app.activate();
        }
    }

    public final void invalidate() {
        if (visible) {
            RectPacker renderer = RendererRegistry.getCurrent();
            renderer.invalidate(this);
        }
    }

    public abstract void draw(RectPacker graphics);

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Reads x, y, width and height as shorts in that order, then a flag byte in which bit 0 is
     * visible and bit 1 is enabled (3 sets both, 2 gives enabled but hidden). Fields are assigned
     * directly, so nothing is invalidated.
     */
    public void readFrom(DataReader view) {
        posX = view.readShort();
        posY = view.readShort();
        width = view.readShort();
        height = view.readShort();

        byte flags = view.readByte();
        visible = (flags & 1) != 0;
        enabled = (flags & 2) != 0;
    }

    /**
     * With animate false, this node's property is written into the sprite; with animate true, it
     * is read back from the sprite through the invalidating setters. Modes are 1 position, 2 size,
     * 3 size around a fixed centre, 4 full rectangle and 5 visibility; any other mode goes to the
     * superclass.
     */
    public void onShow(int mode, boolean animate, AnimatedSprite sprite) {
        short newWidth;
        short newHeight;

        if (!animate) {
            switch (mode) {
                case 1:
                    sprite.setPos(posX, posY);
                    return;
                case 2:
                    sprite.setPos(this.width, height);
                    return;
                case 3:
                    sprite.setPos(this.width, height);
                    return;
                case 4:
                    sprite.setRect(posX, posY, this.width, height);
                    return;
                case 5:
                    sprite.setFlag(visible);
                    return;
            }
        } else {
            switch (mode) {
                case 1:
                    setPosition(sprite.getX(), sprite.getY());
                    return;
                case 2:
                    setSize(sprite.getX(), sprite.getY());
                    return;
                case 3:
                    // Keeps the centre fixed: posX 10 and width 20 put the centre at 20, so
                    // newWidth 10 gives x = 10 + 10 - 5 = 15.
                    newWidth = sprite.getX();
                    newHeight = sprite.getY();
                    setBounds(
                        (short) (posX + (this.width >> 1) - (newWidth >> 1)),
                        (short) (posY + (height >> 1) - (newHeight >> 1)),
                        newWidth,
                        newHeight
                    );
                    return;
                case 4:
                    short[] box = sprite.getRect();
                    setBounds(
                        RectUtil.getFirst(box),
                        RectUtil.getSecond(box),
                        RectUtil.getThird(box),
                        RectUtil.getFourth(box)
                    );
                    return;
                case 5:
                    setVisible(sprite.hasOddX());
                    return;
            }
        }

        super.onShow(mode, animate, sprite);
    }

    public static void syncView() {
        GameContext.instance().view = GameContext.instance().input;
    }

    /**
     * Tests posX and posY rather than absolute coordinates, so the point must be given in the
     * parent's coordinate space.
     */
    public final boolean containsPoint(short px, short py) {
        return RectUtil.containsPoint(posX, posY, width, height, px, py);
    }

    public void onVisibilityChanged() {
        // hook for subclasses
    }

    public void onBoundsChanged() {
        // hook for subclasses
    }

    /**
     * Does nothing unless the chain reaches the app instance.
     */
    public final void updateRoot(boolean isRoot) {
        if (isRoot()) {
            invalidate();
            onActiveChange(isRoot);
        }
    }

    public final short[] getRect() {
        return RectUtil.makeRect(posX, posY, width, height);
    }

    /**
     * Takes only the first two entries, as a position; width and height keep their values.
     */
    public final void setRect(short[] bounds) {
        setPosition(PathUtil.first(bounds), PathUtil.second(bounds));
    }

    public final short[] getSize() {
        return PathUtil.create(width, height);
    }

    public final short[] getPath() {
        return PathUtil.create(posX, posY);
    }

    /**
     * Base case for hit testing: returns this node only when it is enabled, visible and covers the
     * point.
     */
    public Cell findChildAt(short pointX, short pointY) {
        return isEnabled() && visible && containsPoint(pointX, pointY) ? this : null;
    }

    /**
     * The second invalidate lets the renderer repaint in the new enabled state.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            invalidate();
            this.enabled = enabled;
            invalidate();
        }
    }

    // hook for subclasses: lay out the content again
    public void refresh() {
    }
}
