/**
 * Table of 22 PieceSlot entries, each pairing a SlotTable2 image with an int target held in
 * slotIndex. Entries come from a DataReader, as an object followed by an int at a position set by
 * the caller, or from setSlot. showSlot registers an image and starts it from 0 or from its
 * target, storing the mode in the image's mask. isPartial and isFinished compare the image's
 * accumulator with the target. destroySlot and resetSlot unregister the image and put it back at a
 * rest position chosen by the mask's sign. clearSlot does the same and empties the entry.
 */
public final class SlotTable3
{

    public final void loadRange(DataReader reader, byte first, int position, int length)
    {
        reader.nextIndex = position;
        // Fills length consecutive entries from consecutive records. Example: first 4 and length 3
        // fill entries 4, 5 and 6.
        for (int k = first; k < first + length; k++)
        {
            slots[k] = readSlot(reader);
        }

    }

    public SlotTable3()
    {
        // Indexes 0 to 21 are valid; any other index throws ArrayIndexOutOfBoundsException.
        slots = new PieceSlot[22];
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = null;
        }

    }

    public final void register(DataReader reader, byte index, int position)
    {
        reader.nextIndex = position;
        slots[index] = readSlot(reader);
    }

    public final void setSlot(byte index, SlotTable2 image, int i)
    {
        PieceSlot slot = new PieceSlot();
        slot.slotImage = image;
        slot.slotIndex = i;
        slots[index] = slot;
    }

    public final void removeRange(byte first, int length)
    {
        // Only entries that are not null are destroyed and emptied.
        for (int j = first; j < first + length; j++)
        {
            if (slots[j] != null)
            {
                clearSlot((byte)j);
            }
        }

    }

    public final void unregister(byte index)
    {
        clearSlot(index);
    }

    public final void detachChildren(byte index)
    {
        ChildGroup group = slots[index].slotImage;
        // Clears the observer target of every child widget of the entry's image.
        for (int i = 0; i < group.childCount(); i++)
        {
            ((Widget)group.getChild(i)).setTarget((Observer)null);
        }

    }

    public final void showSlot(byte index, byte mode)
    {
        PieceSlot slot = slots[index];
        SlotTable2 image = slot.slotImage;
        int i;
        // Mode 1 starts the accumulator at 0, and any other mode starts it at the target.
        if (mode == 1)
        {
            i = 0;
        } else
        {
            i = slot.slotIndex;
        }
        image.accumulator = i;
        // The mode goes into the upper 16 bits of the mask. resetSlot and resetPosition later test
        // its sign: modes 0 and 1 pass isNonNegative, while a negative mode byte does not.
        image.setMask(FixedMath.shiftLeft(mode, 16));
        image.register();
        image.deactivate();
        image.onResize(i, 1);
    }

    public final void destroySlot(byte index)
    {
        SlotTable2 image = slots[index].slotImage;
        image.activate();
        image.unregister();
        resetPosition(index);
    }

    public final void resetSlot(byte index)
    {
        PieceSlot slot = slots[index];
        ChildGroup group = slot.slotImage;
        // With a non-negative mask the image first moves to its target. destroySlot then runs
        // resetPosition, which moves it back to 0. A negative mask takes the reverse path.
        if (FixedMath.isNonNegative(group.getMask()))
        {
            int i = slot.slotIndex;
            group.accumulator = i;
            group.onResize(i, 0);
        } else
        {
            group.accumulator = 0;
            group.onResize(0, 0);
        }
        destroySlot(index);
    }

    public final boolean hasSlot(byte index)
    {
        if (slots[index] != null)
        {
            return true;
        } else
        {
            return false;
        }
    }

    public final boolean isFinished(byte index)
    {
        if (!isVisible(index))
        {
            return false;
        } else
        {
            PieceSlot slot = slots[index];
            SlotTable2 image = slot.slotImage;
            int i = image.accumulator;
            boolean flag;
            // With target 10, an accumulator of 10 or 0 is finished and 4 is partial. For a
            // registered image, isFinished and isPartial never hold together.
            if (image.isRegistered() && (i <= 0 || i >= slot.slotIndex))
            {
                flag = true;
            } else
            {
                flag = false;
            }
            return flag;
        }
    }

    public final boolean isVisible(byte index)
    {
        if (slots[index] == null)
        {
            return false;
        } else
        {
            return slots[index].slotImage.isRegistered();
        }
    }

    public final boolean isPartial(byte index)
    {
        if (slots[index] == null)
        {
            return false;
        } else
        {
            PieceSlot slot = slots[index];
            SlotTable2 image = slot.slotImage;
            int i = image.accumulator;
            boolean flag;
            if (image.isRegistered() && i > 0 && i < slot.slotIndex)
            {
                flag = true;
            } else
            {
                flag = false;
            }
            return flag;
        }
    }

    private void resetPosition(byte index)
    {
        PieceSlot slot = slots[index];
        ChildGroup group = slot.slotImage;
        boolean flag = FixedMath.isNonNegative(group.getMask());
        int i = 0;
        // The rest position is 0 for a non-negative mask and the target otherwise.
        if (!flag)
        {
            i = slot.slotIndex;
        }
        group.accumulator = i;
        group.onResize(i, 0);
    }

    public final PieceSlot getSlot(byte index)
    {
        return slots[index];
    }

    private PieceSlot readSlot(DataReader reader)
    {
        // Reads an object entry and then an int entry from where the caller set nextIndex.
        SlotTable2 image = SlotTable2.fromObject(reader.get(-1));
        int i = reader.getInt(-1);
        PieceSlot slot = new PieceSlot();
        slot.slotImage = image;
        slot.slotIndex = i;
        return slot;
    }

    private void clearSlot(byte index)
    {
        if (slots[index] != null)
        {
            destroySlot(index);
            // The image is destroyed before the entry is emptied, because destroySlot reads it.
            slots[index] = null;
        }
    }

    public final void showSlotFully(byte index)
    {
        showSlot(index, (byte)1);
    }

    public PieceSlot slots[];
}
