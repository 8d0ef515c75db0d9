/**
 * ListComponent - 列表组件。
 * 持有Cell数组、可见单元层(layer)、起止箭头导航。
 * 支持滚动、焦点跟踪、水平/垂直模式。
 */
public class ListComponent extends SpriteGroup2 {
    /**
     * Group holding the item cells; its scroll offset is what scrolling moves. firstVisible and
     * lastVisible prefer items whose parent is this group.
     */
    public SpriteGroup2 layer;
    public Cell[] items;
    public boolean scrolling;
    /**
     * When true, alignLayer measures overflow and centres on the Y axis (heights, posY), and
     * moveFocus tests the second shift component. Key args 1/2 scroll in this mode, and 3/4
     * otherwise.
     */
    public boolean horizontal = true;
    /**
     * When set and the content does not overflow the layer, alignLayer centres the content instead
     * of aligning it to the first item.
     */
    public boolean wrap;
    public ToggleSlot startArrow;
    public ToggleSlot endArrow;
    /**
     * Length of arrays made by newItemArray; count is how many leading slots hold cells, and must
     * not exceed capacity.
     */
    public int capacity;
    public int count;

    /**
     * Reads must follow the stream order: two arrows, layer, two flags, count, capacity, then
     * count cells. items is allocated from capacity, so the stored count must not exceed it.
     */
    public void readFrom(DataReader reader) {
        super.readFrom(reader);
        startArrow = ToggleSlot.from(reader.readObject((byte) 97, true, false));
        endArrow = ToggleSlot.from(reader.readObject((byte) 97, true, false));
        layer = SpriteGroup2.fromObject(reader.readObject((byte) 68, true, false));
        horizontal = reader.readBool();
        wrap = reader.readBool();
        count = reader.readInt();
        capacity = reader.readInt();
        items = newItemArray();
        for (int i = 0; i < count; ++i) {
            Cell cell = Cell.cast(reader.readObject((byte) 67, true, false));
            items[i] = cell;
        }
        // Layer alignment and arrow refresh happen here only when DataReader.isSupported() is
        // true.
        if (DataReader.isSupported()) {
            alignLayer();
        }
    }

    /**
     * Computes the layer shift for the first and last visible items. The end arrow is enabled when
     * the first item's first shift component is negative, and the start arrow when the last item's
     * is positive. Nothing happens without arrows or items.
     */
    public void updateArrows() {
        if (startArrow == null || count <= 0) return;
        short[] ss = PathUtil.create();
        layer.computeShift(ss, firstVisible(), false);
        endArrow.setEnabled2(PathUtil.first(ss) < 0);
        layer.computeShift(ss, lastVisible(), true);
        startArrow.setEnabled2(PathUtil.first(ss) > 0);
    }

    public static ListComponent cast3(Object o) { return (ListComponent)o; }

    /**
     * Keeps the first min(n, count) cells. With count 5, resize(3) leaves cells 0..2 and count 3;
     * resize(8) keeps count 5 with three empty slots.
     */
    public final void resize(int n) {
        capacity = n;
        Cell[] cells = newItemArray();
        int m = capacity < count ? capacity : count;
        for (int i = 0; i < m; ++i) cells[i] = items[i];
        items = cells;
        count = m;
    }

    public final void setItem(int i, Cell c) { items[i] = c; }
    public final Cell getItem(int i) { return items[i]; }

    public final void setArrowsVisible(int n) {
        // Only startArrow is null-checked, so both arrows are expected to be set together; any
        // nonzero n selects both.
        if (startArrow == null) return;
        boolean vis = n != 0;
        startArrow.setSelected(vis);
        endArrow.setSelected(vis);
    }

    public final void alignLayer() {
        if (count > 0) {
            Cell firstItem = firstVisible();
            Cell lastItem = lastVisible();
            SpriteGroup2 cl = this.layer;
            // Overflow compares the span from the first to the last visible item against the
            // layer's size on the active axis.
            boolean overflow = horizontal
                    ? (totalHeight() > cl.height)
                    : (totalWidth() > cl.width);
            short ox = cl.scrollX, oy = cl.scrollY;
            if (wrap && !overflow) {
                // 内容未溢出时居中
                if (horizontal) {
                    // Example: layer height 100, first posY 10, last bottom() 70 gives oy = -(100
                    // + 10 - 70) / 2 = -20.
                    oy = (short)(-(cl.height + firstItem.posY - lastItem.bottom()) / 2);
                } else {
                    ox = (short)(-(cl.width + firstItem.posX - lastItem.right()) / 2);
                }
            } else if (horizontal) {
                // Without centring, the offset on the active axis is the first visible item's
                // position; the other axis keeps the layer's current scroll.
                oy = firstItem.posY;
            } else {
                ox = firstItem.posX;
            }
            cl.setOffset(ox, oy);
        }
        // refresh runs even with no items, so the arrows are hidden when the list is empty.
        refresh();
    }

    public final void refresh() { updateFocus(); updateArrows(); }

    /**
     * -109 realigns the layer. -128 sets arrow selection from arg. -125 on an arrow with arg 0 or
     * 3 dispatches -106 with 1 to this list; with arg 1 or 2 it scrolls one step unless a key-held
     * scroll is active. -125 then goes on to the superclass.
     */
    public boolean handleEvent(Cell c, int ev, int arg) {
        if (ev == -109) { alignLayer(); return true; }
        if (ev == -128) { setArrowsVisible(arg); return false; }
        if (ev == -125) {
            boolean startPress = startArrow != null && startArrow.contains(c);
            boolean endPress = endArrow != null && endArrow.contains(c);
            if ((arg == 0 || 3 == arg) && (startPress || endPress)) {
                dispatchEvent(this, -106, 1);
            } else if (1 == arg || 2 == arg) {
                if (!scrolling) {
                    // The start arrow scrolls with dir 1 (forward in moveFocus) and the end arrow
                    // with -1.
                    if (startPress) scroll(1);
                    else if (endPress) scroll(-1);
                }
            }
            return super.handleEvent(c, ev, arg);
        }
        // Key events map arg 1/2 (horizontal) or 3/4 (otherwise) to dir -1/+1. Any other arg goes
        // first to handleKey, then to the superclass.
        if (ev == -121 || ev == -120 || ev == -119) {
            int dir = 0;
            if (horizontal) {
                if (arg == 1) dir = -1;
                else if (arg == 2) dir = 1;
            } else {
                if (arg == 3) dir = -1;
                else if (arg == 4) dir = 1;
            }
            if (dir == 0) {
                if (handleKey(ev, arg)) return true;
                return super.handleEvent(c, ev, arg);
            }
            // Direction keys are consumed even when there are no items to scroll.
            if (count <= 0) return true;
            if (startArrow != null) {
                ToggleSlot t = (dir == 1) ? startArrow : endArrow;
                // scrolling becomes true for -120 and -119 and false for -121, and the arrow for
                // that direction mirrors it. That is how -121 ends the held state that blocks
                // pointer scrolling.
                scrolling = -121 != ev;
                t.setActive(scrolling);
            } else if (-121 == ev) {
                dispatchEvent(this, -106, 1);
            }
            // Only -119 moves the list; -120 and -121 only change the arrow state.
            if (ev == -119) scroll(dir);
            return true;
        }
        return super.handleEvent(c, ev, arg);
    }

    public final Cell[] newItemArray() { return new Cell[capacity]; }

    /** The arrows' group lies over the items (LayoutHelper sizes it to the list): a tap on none of its arrows goes on to the item under it. */
    public Cell findChildAt(short px, short py) {
        // If the hit is a direct child other than the layer and not an arrow, the point is moved
        // into layer space by subtracting this list's position and adding its scroll. The original
        // hit is kept when no item lies there.
        Cell hit = super.findChildAt(px, py);
        if (hit != null && hit != layer && hit.parent == this && layer != null && !(hit instanceof ToggleSlot)) {
            Cell item = layer.findChildAt((short)(px - posX + scrollX), (short)(py - posY + scrollY));
            if (item != null) return item;
        }
        return hit;
    }

    /**
     * The arrows are shown only when either end item needs a nonzero shift on some axis to fit;
     * with no items they are hidden.
     */
    public final void updateFocus() {
        boolean disable;
        if (startArrow != null) {
            if (count <= 0) {
                disable = false;
            } else {
                short[] ss = PathUtil.create();
                layer.computeShift(ss, firstVisible(), false);
                boolean headSecondZero = PathUtil.second(ss) == 0;
                boolean headFirstZero = PathUtil.first(ss) == 0;
                layer.computeShift(ss, lastVisible(), true);
                boolean tailSecondZero = PathUtil.second(ss) == 0;
                boolean tailFirstZero = PathUtil.first(ss) == 0;
                disable = !(headSecondZero && headFirstZero && tailSecondZero && tailFirstZero);
            }
            startArrow.setVisible(disable);
            endArrow.setVisible(disable);
        }
    }

    /** 移动焦点到next/prev */
    public void moveFocus(int next, boolean newWrap) {
        // With next == 1, the search runs forward for the first visible item whose shift on the
        // active axis is positive. Otherwise it runs backward for a negative shift. ti stays -1
        // when none qualifies, and then nothing moves.
        int ti = -1;
        short[] ss = PathUtil.create();
        Cell[] cs = items;
        if (next == 1) {
            for (int i = 0; i < count; ++i) {
                layer.computeShift(ss, cs[i], true);
                if ((horizontal ? PathUtil.second(ss) > 0 : PathUtil.first(ss) > 0) && cs[i].visible) { ti = i; break; }
            }
        } else {
            for (int i = count - 1; i >= 0; --i) {
                layer.computeShift(ss, cs[i], false);
                if ((horizontal ? PathUtil.second(ss) < 0 : PathUtil.first(ss) < 0) && cs[i].visible) { ti = i; break; }
            }
        }
        if (ti >= 0) {
            if (cs[ti] instanceof LineLayout) {
                // LineLayout items scroll by one line instead of being fitted whole: line height
                // 12 with next -1 gives dy -12.
                short dy = (short)(((LineLayout)cs[ti]).getLineHeight() * next);
                this.layer.shiftOffset((short)0, dy);
            } else {
                layer.fitChild(cs[ti], next == 1);
            }
            updateArrows();
            // After a scroll step, -106 is dispatched with 0, whereas arrow presses send 1.
            dispatchEvent(this, -106, 0);
        }
    }

    public boolean handleKey(int ev, int k) { return false; }

    /**
     * Falls back to items[0] even if hidden or outside the layer; callers check count > 0 first,
     * since an empty list has no slot 0 to return.
     */
    public final Cell firstVisible() {
        Cell[] cs = items;
        for (int i = 0; i < count; ++i)
            if (cs[i].visible && cs[i].parent == layer) return cs[i];
        return cs[0];
    }

    /**
     * Like firstVisible but from the end, falling back to items[count - 1].
     */
    public final Cell lastVisible() {
        Cell[] cs = items;
        for (int i = count - 1; i >= 0; --i)
            if (cs[i].visible && cs[i].parent == layer) return cs[i];
        return cs[count - 1];
    }

    public final short totalHeight() {
        Cell lc = lastVisible();
        // Span from the first visible top to the last visible bottom: first posY 10, last posY 50
        // with height 20 gives 60, truncated to short.
        return (short)(lc.height + lc.posY - firstVisible().posY);
    }

    public final short totalWidth() {
        Cell lc = lastVisible();
        return (short)(lc.width + lc.posX - firstVisible().posX);
    }

    /** 滚动列表。 */
    public void scroll(int dir) { moveFocus(dir, true); }
}
