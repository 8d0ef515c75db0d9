/**
 * Drives seven animation layers, each a ChildGroup animation paired with a SpriteGroup2 panel,
 * both read from a cached resource slot the first time a layer is needed. attachGroup parents and
 * centres a panel, restarts its animation and can schedule repeats; onResize counts each layer's
 * timer down and replays it, then unregisters once no repeats remain. release detaches everything
 * and drops the tables, so the next use reads them again.
 */
public final class Router extends Observer {

    private static final int SLOT_COUNT = 7;

    public ChildGroup[] groups;
    public SpriteGroup2[] panels;
    /**
     * Per layer: replays still to run, the interval between replays, and the time left until the
     * next replay.
     */
    public int[] counts;
    public int[] durations;
    public int[] remaining;
    public TileSlot slot;

    public Router() {
        groups = null;
        panels = null;
        counts = null;
        durations = null;
        remaining = null;
    }

    public final boolean isActive() {
        return slot != null && slot.isActive();
    }

    public final void clear() {
        release(true);
    }

    /**
     * Must run before the first getLayer, select or attachGroup, because initTables reads from
     * slot.holder.
     */
    public final void ensureSlot() {
        if (slot == null) {
            slot = ObjectCache.acquire(2719827);
        }
    }

    private boolean hasGroups() {
        return groups != null;
    }

    /**
     * Unregisters each group and detaches each panel before dropping the tables; the cached slot
     * is released only when clearSlot is true, which is what clear passes.
     */
    public final void release(boolean clearSlot) {
        if (groups != null) {
            for (int i = 0; i < SLOT_COUNT; i++) {
                if (groups[i] != null) {
                    groups[i].unregister();
                    groups[i] = null;
                }

                if (panels[i] != null) {
                    panels[i].setParent((SpriteGroup2) null);
                }
            }

            groups = null;
            panels = null;
            counts = null;
            durations = null;
            remaining = null;
        }

        if (clearSlot && slot != null) {
            ObjectCache.release(slot);
            slot = null;
        }

        unregister();
    }

    /**
     * When source is parent, centring uses origin 0,0 in that panel's own space; otherwise it uses
     * the parent's absolute position. Example: parent width 100 and panel width 40 put the panel
     * 30 right of the origin. An offset of 0 plays the animation once with no repeats.
     */
    public final void attachGroup(int slotIndex, SpriteGroup2 source, Cell parent, int offset, int limit) {
        if (!hasGroups()) {
            initTables();
        }

        panels[slotIndex].setParent(source);
        panels[slotIndex].setVisible(true);

        short originX = 0;
        short originY = 0;

        if (source != parent) {
            originX = parent.absoluteX();
            originY = parent.absoluteY();
        }

        panels[slotIndex].center(originX, originY, parent.width, parent.height);

        groups[slotIndex].onResize(0, 0);
        groups[slotIndex].accumulator = 0;
        groups[slotIndex].deactivate();

        if (offset > 0) {
            counts[slotIndex] = offset;
            durations[slotIndex] = limit;
            remaining[slotIndex] = limit;
            register();
        }
    }

    // The animation group of a layer (the tables are read on first use)
    public final ChildGroup getLayer(int slotIndex) {
        if (!hasGroups()) {
            initTables();
        }
        return groups[slotIndex];
    }

    // Plays the animation of a layer from its start
    public final void select(int slotIndex) {
        ChildGroup group = getLayer(slotIndex);
        group.onResize(0, 0);
        group.accumulator = 0;
        group.deactivate();
    }

    public final void disable(int slotIndex) {
        if (groups != null) {
            panels[slotIndex].setVisible(false);
        }
    }

    /**
     * The reader is rewound on every call, even when the tables already exist.
     */
    private void initTables() {
        DataReader view = slot.holder;
        view.nextIndex = 0;

        if (groups != null) {
            return;
        }

        groups = new ChildGroup[SLOT_COUNT];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = null;
        }

        panels = new SpriteGroup2[SLOT_COUNT];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = null;
        }

        counts = new int[SLOT_COUNT];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }

        durations = new int[SLOT_COUNT];
        for (int i = 0; i < durations.length; i++) {
            durations[i] = 0;
        }

        remaining = new int[SLOT_COUNT];
        for (int i = 0; i < remaining.length; i++) {
            remaining[i] = 0;
        }

        for (int i = 0; i < SLOT_COUNT; i++) {
            readSlot(view, i);
        }
    }

    /**
     * Reads the next two objects as a group followed by a panel, so layers must be stored in slot
     * order; each group is registered as it is read.
     */
    private void readSlot(DataReader view, int slotIndex) {
        Object groupObj = view.get(-1);
        groups[slotIndex] = ChildGroup.asChildGroup(groupObj);

        Object panelObj = view.get(-1);
        panels[slotIndex] = SpriteGroup2.fromObject(panelObj);

        groups[slotIndex].register();
    }

    /**
     * Example: duration 500 and count 2: after 500 time units the layer replays, the count drops
     * to 1 and the timer is reset to 500 (any overshoot is not carried over). After another 500
     * the count reaches 0. The call on which the count drops still clears done, so unregistering
     * happens on the next call.
     */
    public final void onResize(int unused, int deltaTime) {
        boolean done = true;

        for (int i = 0; i < SLOT_COUNT; i++) {
            if (counts[i] > 0) {
                remaining[i] -= deltaTime;

                if (remaining[i] <= 0) {
                    groups[i].onResize(0, 0);
                    groups[i].accumulator = 0;
                    groups[i].deactivate();

                    remaining[i] = durations[i];
                    counts[i]--;
                }

                done = false;
            }
        }

        if (done) {
            unregister();
        }

        super.onResize(unused, deltaTime);
    }
}
