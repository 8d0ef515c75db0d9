import java.util.Vector;

public final class SlotTable2 extends ChildGroup
{
    public short[] slotBounds; // two values per slot: start and size (32767 = unbounded)

    public final void addChild(Observer eg)
    {
        // Children are only added through addSlot.
    }
    
    /**
     * Add a child in the first free slot with the given start and size.
     */
    public final void addSlot(Observer eg, int pos, int size)
    {
        Vector list = children;
        int index;
        // Slots cleared by removeChild become null and are the first to be reused.
        for (index = 0; index < EgVectorUtil.sizeOf(list) && EgVectorUtil.getEg(index,list) != null; ++index)
        {
            // nothing, index stops at the first free slot
        }
        EgVectorUtil.setEg(eg,index,list);
        // Slot i uses slotBounds[2i] for its start and [2i+1] for its size. Size 32767 makes the
        // slot unbounded.
        slotBounds[index * 2] = (short) pos;
        slotBounds[index * 2 + 1] = (short) size;
    }
    
    public final void removeChild(Observer eg)
    {
        Vector list = children;
        int i = 0;
        for (i = 0; i < EgVectorUtil.sizeOf(list); ++i)
        {
            // Every slot holding eg is cleared, not only the first, and the list keeps its length.
            if (EgVectorUtil.getEg(i,list) == eg)
            {
                EgVectorUtil.setEg(null,i,list);
            }
        }
    }
    
    /**
     * Returns true if the slot array is empty.
     */
    private boolean isEmpty()
    {
        if (slotBounds.length == 0)
        {
            return true;
        }
        return false;
    }

    public final void flushDirty()
    {
    }

    // Passes the range (pos - delta .. pos) to each child, clipped to its slot bounds.
    public final void tickChildren(int pos, int delta)
    {
        int min,max,min2,max2;
        boolean contained;
        
        // Without slot bounds, every child gets the range unchanged through the base class.
        if (isEmpty())
        {   
            super.tickChildren(pos, delta);
            return;
        }
        
        int i = 0; 
        while (i < EgVectorUtil.sizeOf(children))
        {
            Observer child = EgVectorUtil.getEg(i,children);
            if (child != null)
            {
                int iBound1 = slotBounds[i * 2]; // slot start
                int size2 = slotBounds[i * 2 + 1];
                int iBound2 = 32767;
                // End bound is start + size unless the size is 32767 (unbounded).
                if (size2 != 32767)
                {
                    iBound2 = (short)(iBound1 + size2);
                }
                // Check if the range overlaps the bounds of this slot.
                min = pos;
                max = pos - delta;
                
                int newpos = pos;
                int newpos2 = pos - delta;
                contained = ((newpos >= iBound1 && (newpos2 <= iBound2 || iBound2 == 32767))
                        || ((newpos2 >= iBound1) && (newpos <= iBound2 || iBound2 == 32767)));
                
                if (!contained)
                {
                    ++i;
                    continue;
                }
                // Example: pos 100, delta 30 and a slot 80..90 overlap. The child gets max2 -
                // iBound1 = 10 and max2 - min2 = 10.
                min2 = (iBound1 > max ? iBound1 : max);
                max2 = (iBound2 != 32767 && iBound2 < min ? iBound2 : min);

                child.onResize(max2 - iBound1,max2 - min2);  
            }
            ++i;
        }
    }

    public SlotTable2() { }
    
    public SlotTable2(int ksize)
    {
        slotBounds = new short[ksize * 2]; // two values per slot
        EgVectorUtil.setSize(ksize,children);
    }
    
    public final void readState(DataReader dr)
    {
        super.readState(dr);
        short arr = dr.readShort();
        slotBounds = dr.readShorts(arr);
        
        // Two shorts per slot, so 6 shorts give 3 children.
        EgVectorUtil.setSize(arr / 2,children);
    }

    public static SlotTable2 fromObject(Object o)
    {
        return (SlotTable2) o;
    }
}
