/**
 * Manages a view cell loaded from cached resource 32769. allocate must come before load, which
 * takes item 0 as the view. onViewChanged places the view over a ToggleSlot in state -1 or -2 by
 * copying its bounds and parent. release detaches the view when the resource is active and then
 * releases the resource.
 */
public final class ViewLoader {

    public Cell view;
    public TileSlot resource;


    public final void onViewChanged(Cell cell) {
        if (cell instanceof ToggleSlot) {
            byte state = ((ToggleSlot) cell).state;
            // Other states, and cells that are not ToggleSlots, leave the view where it is.
            if (state == -2 || state == -1) {
                view.setBounds(cell.posX, cell.posY, cell.width, cell.height);
                view.setParent(cell.parent);
                view.refresh();
            }
        }
    }

    public final void release() {
        if (resource != null) {
            if (resource.isActive()) {
                // Passing null detaches the view from its current parent.
                setScreen(null);
            }
            ObjectCache.release(resource);
            resource = null;
        }
    }

    public final boolean isLoaded() {
        // Called with whatever resource holds, including null before allocate or after release.
        return ObjectCache.isLoaded(resource);
    }

    public final void setVisible(boolean flag) {
        if (view != null) {
            view.setVisible(flag);
        }
    }

    public final void load() {
        view = Cell.cast(resource.holder.get(0));
    }

    private void setScreen(SpriteGroup2 group) {
        if (view != null) {
            view.setParent(group);
        }
    }

    public final void allocate() {
        resource = ObjectCache.acquire(32769);
    }
}
