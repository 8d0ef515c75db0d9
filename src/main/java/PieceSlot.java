/**
 * Pairs a slot index with its SlotTable2 image and has no behaviour of its own.
 */
public final class PieceSlot
{
    public PieceSlot()
    {
    }

    public int slotIndex;
    public SlotTable2 slotImage;
}
