public final class ListLayout
{

    public static void layoutColumns(MenuList container, int spacing, int selectedIndex)
    {
        layoutItems(container, spacing, selectedIndex, false);
    }

    private static void layoutItems(MenuList container, int spacing, int selectedIndex, boolean stacked)
    {
        SpriteGroup2 gHeader = (SpriteGroup2)container.childAt(0);
        SpriteGroup2 gContent = (SpriteGroup2)container.childAt(1);
        ToggleSlot hHeader = (ToggleSlot)gContent.childAt(0);
        ToggleSlot hContent = (ToggleSlot)gContent.childAt(1);
        short bodyX = container.width;
        short bodyW = container.height;
        int bodyH = bodyW;
        short headerW = gContent.height;
        container.startArrow = hContent;
        container.endArrow = hHeader;
        container.layer = gHeader;
        int itemCount = container.getCount();
        short itemW = container.itemAt(0).height;
        int itemStride = itemW + spacing;
        // items do not fit: show only the rows that fit above the second group
        if(itemCount * itemW + (itemCount - 1) * spacing > bodyW)
        {
            int rowCapacity;
            if(stacked)
                rowCapacity = 1;
            else
                rowCapacity = (bodyW - headerW) / itemStride;
            bodyH = itemStride * rowCapacity;
            gContent.setPosition(gContent.posX, (short)(bodyW - headerW));
        }
        gHeader.setSize((short)bodyX, (short)bodyH);
        int cursor = 0;
        for(int i = 0; i < itemCount; i++)
        {
            ToggleSlot item = container.itemAt(i);
            if(item.enabled)
            {
                item.setPosition((short)0, (short)cursor);
                item.setParent(gHeader);
                cursor += itemStride;
            }
        }

        container.alignLayer();
        container.selectWith(selectedIndex, false);
    }
}
