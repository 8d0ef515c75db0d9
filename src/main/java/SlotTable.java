/**
 * Holds up to 18 IntList entries, each stored at its own id, so ids must be 0 to 17.
 */
public final class SlotTable
{

    public SlotTable()
    {
        slots = null;
        slots = new IntList[18];
    }

    public final void put(IntList list)
    {
        slots[list.id] = list;
    }

    public final IntList get(int slot)
    {
        return slots[slot];
    }

    public IntList slots[];
}
