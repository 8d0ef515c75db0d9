/**
 * Lays out a menu list's items in one column: the list's child 0 becomes the item layer and child
 * 1 the arrow group, whose children 1 and 0 become the start and end arrows. Enabled items are
 * stacked in the layer at a fixed stride; when they overflow the list height the layer is cut to
 * whole rows and the arrows moved to the bottom. The list then aligns the layer and selects the
 * given index.
 */
public final class ListLayout
{

    public static void layoutColumns(MenuList container, int spacing, int selectedIndex)
    {
        layoutItems(container, spacing, selectedIndex, false);
    }

    private static void layoutItems(MenuList container, int spacing, int selectedIndex, boolean stacked)
    {
        SpriteGroup2 layer = (SpriteGroup2)container.childAt(0);
        SpriteGroup2 arrows = (SpriteGroup2)container.childAt(1);
        ToggleSlot endArrow = (ToggleSlot)arrows.childAt(0);
        ToggleSlot startArrow = (ToggleSlot)arrows.childAt(1);
        short width = container.width;
        short height = container.height;
        int layerHeight = height;
        short arrowsHeight = arrows.height;
        container.startArrow = startArrow;
        container.endArrow = endArrow;
        container.layer = layer;
        int itemCount = container.getCount();
        // The stride comes from item 0, so the list needs at least one item.
        short itemHeight = container.itemAt(0).height;
        int itemStride = itemHeight + spacing;
        // items do not fit: show only the rows that fit above the second group
        if(itemCount * itemHeight + (itemCount - 1) * spacing > height)
        {
            int rowCapacity;
            if(stacked)
                rowCapacity = 1;
            else
                rowCapacity = (height - arrowsHeight) / itemStride;
            // Example: height 227, arrows 20 high, items 30 high, spacing 0 and ten items: 300
            // exceeds 227, so 207 / 30 gives 6 rows, a 180-high layer and arrows at y 207.
            layerHeight = itemStride * rowCapacity;
            arrows.setPosition(arrows.posX, (short)(height - arrowsHeight));
        }
        layer.setSize(width, (short)layerHeight);
        int cursor = 0;
        for(int i = 0; i < itemCount; i++)
        {
            ToggleSlot item = container.itemAt(i);
            if(item.enabled)
            {
                item.setPosition((short)0, (short)cursor);
                item.setParent(layer);
                cursor += itemStride;
            }
        }

        container.alignLayer();
        container.selectWith(selectedIndex, false);
    }
}
