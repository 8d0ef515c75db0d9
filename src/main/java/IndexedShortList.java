/**
 * Holds a fixed table of five short values, the currently selected value and a mode. select keeps
 * a value only when indexOf finds it in the table and otherwise falls back to 11, so selected
 * always ends up as a table entry. valueAt and indexOf convert between positions and values
 * without bounds checks beyond the table itself.
 */
public final class IndexedShortList
{
    public short mode;
    public short selected;
    
    public short[] values = null;

    public IndexedShortList()
    {
        short[] arr = { 9, 11, 12, 14, 19 };
        selected = 11;
        mode = 2;
        
        // size() fixes the length at 5, matching the five literals copied from arr.
        values = new short[size()];
        for (int i = 0; i < size(); ++i)
        {
            values[i] = arr[i];
        }
    }
    
    public static int size()
    {
        return 5;
    }

    public final int indexOf(short val)
    {
        for (int i = 0; i < size(); ++i)
        {
            if (val == values[i])
                return i;
        }
        
        return -1;
    }
    
    public final short valueAt(int index)
    {
        return (values[index]);
    }

    /**
     * Returns mode, or the value from LocaleResolver when mode is 2.
     *
     * @return
     */
    public final short currentValue()
    {
        short outVal;
        if (mode != 2)
        {
            outVal = mode;
        }
        else
        {
            outVal = LocaleResolver.getLocale();
        }
        return outVal;
    }
    
    public final void select(short val)
    {
        int i = indexOf(val);
        if (i != -1)
        {
            selected = val;
        }
        else
        {
            // Unknown values reset the selection to 11, which is one of the table entries.
            selected = 11;
        }
    }
}
