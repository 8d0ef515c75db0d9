// Pointer focus: hands the touch screen's press, drag and release to the cell under the pointer (events -116/-117 enter, -115/-114 leave or cancel, -118 release over it).
public final class HoverTracker
{
    public Cell pressed;
    public boolean inside;
    public boolean active;
    public int suspended;

    public HoverTracker()
    {
        active = true;
    }

    /**
     * There is one tracker per GameContext instance, created on first use.
     */
    public static HoverTracker getInstance()
    {
        if(GameContext.instance().hoverTracker == null)
            GameContext.instance().hoverTracker = new HoverTracker();
        return GameContext.instance().hoverTracker;
    }

    private boolean accepts()
    {
        // A pressed cell that is no longer isRoot() is dropped without an event.
        if(pressed != null && !pressed.isRoot())
            pressed = null;
        return active && suspended == 0;
    }

    private boolean isOver(Cell cell, short x, short y)
    {
        Cell hit = GameApp.getInstance().hitTest(x, y);
        return hit != null && cell.contains(hit);
    }

    // Press: the cell under the pointer is pressed
    public final void selectCell(short x, short y)
    {
        // Any earlier press is cancelled (-114) first, even when input is not accepted.
        refresh();
        if(!accepts())
            return;
        Cell cell = GameApp.getInstance().hitTest(x, y);
        if(cell != null)
        {
            pressed = cell;
            inside = true;
            cell.dispatchEvent(cell, -116, 0);
        }
    }

    // Drag: the pressed cell learns when the pointer leaves it or comes back
    public final void moveCell(short x, short y)
    {
        if(!accepts())
            return;
        Cell cell = pressed;
        if(cell == null)
            return;
        boolean over = isOver(cell, x, y);
        // Events go out only when the pointer crosses the cell's edge.
        if(over != inside)
        {
            inside = over;
            cell.dispatchEvent(cell, over ? -117 : -115, 0);
        }
    }

    // Release: over the pressed cell it is a click, elsewhere a cancel
    public final void deselectCell(short x, short y)
    {
        // This updates inside with the release point first, so releasing just outside cancels
        // instead of clicking.
        moveCell(x, y);
        // While suspended or inactive, the press is kept and nothing is sent.
        if(!accepts())
            return;
        Cell cell = pressed;
        if(cell == null)
            return;
        pressed = null;
        cell.dispatchEvent(cell, inside ? -118 : -114, 0);
    }

    // Drops the press in progress
    public final void refresh()
    {
        Cell cell = pressed;
        pressed = null;
        // A cell that is no longer isRoot() is dropped without a cancel.
        if(cell != null && cell.isRoot())
            cell.dispatchEvent(cell, -114, 0);
    }

    // While scenes change: the press is dropped and the pointer ignored until enable()
    public final void deactivate()
    {
        refresh();
        active = false;
    }

    public final void enable()
    {
        active = true;
    }

    /**
     * Suspensions nest: each resume() undoes one, and the count never drops below zero.
     */
    public final void suspend()
    {
        suspended++;
    }

    public final void resume()
    {
        if(suspended > 0)
            suspended--;
    }
}
