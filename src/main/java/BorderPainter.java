public final class BorderPainter extends Cell {

    public final void release() {
        // Detaches from the parent and drops the background data; layout is kept.
        setParent((SpriteGroup2)null);
        this.iconData = null;
    }

    /**
     * Sets the tile used for painting the borders.
     *
     * @param layout frames of the tile
     */
    public final void setLayout(SpriteFrames layout) {
        this.layout = layout;
        // count decides how much draw paints. Three frames or fewer paint only the top row, more
        // than three add the sides and bottom, and more than eight (or icon data) add the
        // background.
        this.count = this.layout.getFrameCount();
    }

    public final void draw(RectPacker renderer) {
        final SpriteGroup2 parent = this.parent;
        // Positions and sizes are shorts, so every sum is cast back to short.
        final short sx = parent.scrollX;
        final short sy = parent.scrollY;
        final short sw = parent.width;
        final short sh = parent.height;

        final SpriteFrames l = layout;
        // order of the painting operations: top -> left -> right -> bottom

        // calculate border values

        short b = l.getOffsetX(0);
        // The top edge is stretched between the two top corners. For example, sw 100 with corner
        // offsets 8 and 8 gives an edge 84 wide starting at sx + 8.
        short e = l.getOffsetX(2);

        l.drawSimple(0, renderer, sx, sy);
        l.draw(1, renderer, (short) (sx + b), sy, (short) (sw - b - e), l.getHeightAt(1), true, false);
        l.drawSimple(2, renderer, (short) (sx + sw - e), sy);
        if (count > 3) {

            // b and e are reused as the vertical extents of the top corners, so the side edges
            // start below them and end above the bottom corners.
            b = l.getOffsetY(0);
            e = l.getOffsetY(2);
            final short f = l.getOffsetY(5);
            final short g = l.getOffsetX(5);
            final short h = l.getOffsetY(7);
            final short i = l.getOffsetX(7);

            l.draw(3, renderer, sx, (short) (sy + b), l.getWidthAt(3), (short) (sh - b - f), false, true);
            l.draw(4, renderer, (short) (sx + sw - l.getOffsetX(4)), (short) (sy + e), l.getWidthAt(4), (short) (sh - e - h), false, true);
            l.drawSimple(5, renderer, sx, (short) (sy + sh - f));
            l.draw(6, renderer, (short) (sx + g), (short) (sy + sh - l.getOffsetY(6)), (short) (sw - g - i), l.getHeightAt(6), true, false);
            l.drawSimple(7, renderer, (short) (sx + sw - i), (short) (sy + sh - h));

            if (count > 8 || iconData != null) {
                // paint the background: the icon data if set, else the center frame

                final short dx = (short) (sx + l.getOffsetX(3));
                // The background is inset by the left and right edge widths and by the top and
                // bottom edge heights.
                final short dy = (short) (sy + l.getOffsetY(1));
                final short dw = (short) (sw - l.getOffsetX(3) - l.getOffsetX(4));
                final short dh = (short) (sh - l.getOffsetY(1) - l.getOffsetY(6));
                if (iconData != null) {
                    // When set, iconData replaces the center frame, even if the tile has no frame
                    // 8.
                    renderer.fillRect(dx, dy, dw, dh, ShortTriple.getX(iconData), ShortTriple.getY(iconData), ShortTriple.getZ(iconData));
                } else {
                    l.draw(8, renderer, dx, dy, dw, dh, true, true);
                }
            }
        }
    }

    /**
     * Holds tile image for the border. Frames 0, 2, 5 and 7 are the corners,
     * 1, 3, 4 and 6 the edges and 8 the center.
     */
    public SpriteFrames layout;


    public short[] iconData;
    {
        iconData = null;
    }

    /** Cached frame count of the tile    */
    public int count;

    public BorderPainter(SpriteGroup2 parent, SpriteFrames tile) {
        setParent(parent);
        setLayout(tile);
    }
}
