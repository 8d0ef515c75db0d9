/**
 * A list of ToggleSlot items with one selected index. Bits of flags choose skipping of disabled
 * items (1), wrapping (2) and activation of a tapped item (4). moveFocus works out the next index,
 * and selectIndex applies it: it deselects the old item, fits the new one in layer, sets hover,
 * updates the arrows and can activate the item. handleEvent selects the item that contains the
 * source of a -124 event and sends -106. resolveActive passes focus down to the selected item, or
 * stops at the list when nothing is selected.
 */
public final class MenuList extends ListComponent
{
    public final void readFrom(DataReader reader)
    {
        super.readFrom(reader);
        int i = 0;
        // When supported, the index is applied through selectAt with its hover and arrow updates,
        // and a negative index skips that; otherwise selected is stored raw, with no visual
        // change.
        if(DataReader.isSupported())
            i = reader.readInt();
        else
            selected = reader.readInt();
        flags = reader.readByte();
        if(DataReader.isSupported() && i >= 0)
            selectAt(i);
    }

    public final Cell resolveActive()
    {
        if(selected == -1)
            return this;
        else
            return getItem(selected).resolveActive();
    }

    public final boolean handleEvent(Cell source, int eventId, int data)
    {
        if(-124 == eventId)
        {
            for(int k = 0; k < count; k++)
                if(itemAt(k).contains(source))
                {
                    selectWith(k, isFixed());
                    dispatchEvent(this, -106, data);
                    // Setting k to count ends the loop after the first matching item.
                    k = count;
                }

        }
        return super.handleEvent(source, eventId, data);
    }

    public MenuList()
    {
        selected = -1;
        lastSelected = -1;
        flags = 1;
        horizontal = false;
    }

    public static MenuList cast5(Object obj)
    {
        return (MenuList)obj;
    }

    public final ToggleSlot itemAt(int i)
    {
        return (ToggleSlot)super.getItem(i);
    }

   
    private void selectItem(int i, boolean flag, boolean keepFocus)
    {
        // notify is passed as true, unlike the scroll path, which passes false.
        selectIndex(i, flag, keepFocus, true);
    }

    public final void setCount(int i)
    {
        count = i;
    }

    public final int getCount()
    {
        return count;
    }

    private boolean isCircular()
    {
        if((flags & 2) != 0)
            return true;
        else
            return false;
    }

    private boolean isRepeating()
    {
        if((flags & 1) != 0)
            return true;
        else
            return false;
    }

    private boolean isFixed()
    {
        if((flags & 4) != 0)
            return true;
        else
            return false;
    }

    public final void updateArrows()
    {
        if(startArrow == null)
            return;
        if(!isCircular())
        {
            int i = selected;
            int j = count - 1;
            int k = -1;
            int l = -1;
            // Scans from both ends for the first enabled index l and the last enabled index k.
            // Since -1 | x is -1 for any x, the loop stops only once both are found. With 5 items
            // and 0 and 4 disabled, l is 1 and k is 3. If no item is enabled, both stay -1.
            for(int m = 0; m < count; m++)
            {
                if(l == -1 && ((ToggleSlot)items[m]).enabled)
                    l = m;
                if(k == -1 && ((ToggleSlot)items[j - m]).enabled)
                    k = j - m;
                if((l | k) != -1)
                    break;
            }

            ToggleSlot arrow = startArrow;
            boolean flag;
            // The start arrow is enabled while the selection is below the last enabled item, and
            // the end arrow while it is above the first.
            if(i < k)
                flag = true;
            else
                flag = false;
            arrow.setEnabled2(flag);
            arrow = endArrow;
            if(i > l)
                flag = true;
            else
                flag = false;
            arrow.setEnabled2(flag);
        } else
        {
            startArrow.setEnabled2(true);
            endArrow.setEnabled2(true);
        }
    }

    public final void moveFocus(int i, boolean flag)
    {
        int j = selected;
        int k = j;
        int l = count;
        boolean circular = isCircular();
        boolean repeating = isRepeating();
        do
        {
            k += i;
            int unwrapped = k;
            // Indices wrap both ways: stepping -1 from 0 gives count - 1.
            if(k < 0)
                k = l - 1;
            if(k >= l)
                k = 0;
            if(circular)
            {
                // A circular search stops after a full lap, even if every item is disabled.
                if(k == j)
                    break;
            } else
            if(k != unwrapped)
            {
                // hit an end of a non-circular list: stay on the previous item
                k = unwrapped - i;
                // Example: with 4 items, selected 3 and step +1, k wraps to 0 and is reset to 3.
                // If 3 is disabled and skipping is on, the current selection is kept.
                if(repeating && !((ToggleSlot)items[k]).enabled)
                    k = selected;
                break;
            }
        } while(repeating && !((ToggleSlot)items[k]).enabled);
        if(flag)
        {
            // A silent move may have left selected ahead of what is shown, so lastSelected is
            // restored first so that selectIndex deselects the item actually shown.
            if(lastSelected != selected)
                selected = lastSelected;
            selectIndex(k, true, true, false);
        } else
        {
            selected = k;
        }
    }

    public final boolean handleKey(int i, int j)
    {
        boolean repeating = isRepeating();
        for(int k = 0; k < count; k++)
        {
            ToggleSlot item = (ToggleSlot)items[k];
            // Disabled items are skipped only when bit 1 is set; the first item whose state equals
            // j wins, and event -121 makes it inactive.
            if((item.enabled || !repeating) && j == item.state)
            {
                selectIndex(k, true, true, true);
                item.setActive(i != -121);
                return true;
            }
        }

        return false;
    }

    private void selectIndex(int i, boolean flag, boolean keepFocus, boolean notify)
    {
        int j = selected;
        selected = i;
        // The old item is deselected only if it is in range and differs from the new one.
        if(j >= 0 && j != i && j < count)
            ((ToggleSlot)items[j]).setSelected(false);
        ToggleSlot item = (ToggleSlot)items[i];
        layer.fitChild(item, false);
        item.setHoverState(true, keepFocus, notify);
        updateArrows();
        if(flag)
            item.activate();
        // Records the index actually shown, which moveFocus uses to resynchronise after silent
        // moves.
        lastSelected = selected;
    }

    public final void selectAt(int i)
    {
        selectWith(i, false);
    }

    public final void selectWith(int i, boolean flag)
    {
        selectItem(i, flag, false);
    }

    public final void scroll(int i)
    {
        moveFocus(i, true);
    }

    public int selected;
    public int lastSelected;
    public byte flags;

}
