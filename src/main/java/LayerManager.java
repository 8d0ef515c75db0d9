/**
 * Loads and unloads two groups of cached assets, tracked by bit 1 (layer) and bit 2 (overlay) of
 * pendingFlags. Each activate method clears its four cache slots and sets its bit only when BitOps
 * reports the bit absent; each deactivate method acts only when the bit is present, removing its
 * slot-table range and releasing the same four slots. activateOverlay also loads slot-table group
 * 1 from one cached slot, and deactivateOverlay refreshes and disables the engine selector.
 * refreshOverlay reloads slot-table entry 0 from one of the layer's slots when that entry is
 * missing.
 */
public final class LayerManager
{

    public final void refreshOverlay()
    {
        Engine engine = Engine.getInstance();
        // The acquired slot stays held while its reader is used and is released at the end of the
        // method.
        TileSlot slot = ObjectCache.acquire(1900602);
        DataReader grid = slot.holder;
        if(!engine.getSlotTable().hasSlot((byte)0))
        {
            engine.getSlotTable().loadRange(grid, (byte)0, 62, 1);
            engine.getSlotTable().showSlotFully((byte)0);
        }
        ObjectCache.release(slot);
    }

    public final void activateLayer()
    {
        if(BitOps.lacksBits(pendingFlags, 1))
        {
            ObjectCache cache = Engine.getInstance().getAssets();
            cache.clearSlot(-2144403367);
            cache.clearSlot(2883672);
            cache.clearSlot(2719827);
            cache.clearSlot(1900602);
            pendingFlags = BitOps.setBits(pendingFlags, 1);
        }
    }

    public final void deactivateLayer()
    {
        if(BitOps.hasBits(pendingFlags, 1))
        {
            Engine engine = Engine.getInstance();
            ObjectCache cache = engine.getAssets();
            engine.getSlotTable().removeRange((byte)0, 1);
            cache.releaseSlot(-2144403367);
            cache.releaseSlot(2883672);
            cache.releaseSlot(2719827);
            cache.releaseSlot(1900602);
            pendingFlags = BitOps.clearBits(pendingFlags, 1);
        }
    }

    public final void activateOverlay()
    {
        if(BitOps.lacksBits(pendingFlags, 2))
        {
            Engine engine = Engine.getInstance();
            ObjectCache cache = engine.getAssets();
            cache.clearSlot(360459);
            cache.clearSlot(-2144239526);
            cache.clearSlot(0x8001);
            cache.clearSlot(393228);
            TileSlot slot = ObjectCache.acquire(360459);
            DataReader src = slot.holder;
            engine.getSlotTable().loadRange(src, (byte)1, 0, 2);
            ObjectCache.release(slot);
            pendingFlags = BitOps.setBits(pendingFlags, 2);
        }
    }

    public final void deactivateOverlay()
    {
        if(BitOps.hasBits(pendingFlags, 2))
        {
            Engine engine = Engine.getInstance();
            ObjectCache cache = engine.getAssets();
            engine.getSlotTable().removeRange((byte)1, 2);
            cache.releaseSlot(360459);
            cache.releaseSlot(-2144239526);
            cache.releaseSlot(0x8001);
            cache.releaseSlot(393228);
            Selector sel = engine.getSelector();
            sel.refresh();
            sel.buffer.releaseTertiary();
            sel.enabled = false;
            pendingFlags = BitOps.clearBits(pendingFlags, 2);
        }
    }

    /**
     * Bit 1 is set by activateLayer and bit 2 by activateOverlay; both start clear.
     */
    public int pendingFlags;

    public LayerManager()
    {
        pendingFlags = 0;
    }
}
