/**
 * Lays a MenuList out as a horizontal strip. The first child group holds the items side by side,
 * each as wide as item 0, inside a one-cell window centered in the menu. The optional second child
 * group holds two arrow buttons flanking that window, centered on the row height. Item 0's size
 * and Y position decide the size and row of every item. The menu then aligns its layer and selects
 * the given index, passing false.
 */
public final class LayoutHelper {
   public static void arrangeLayout(MenuList menuList, int index) {
      arrangeLayoutWithOptions(menuList, index, true, true);
   }

   public static void arrangeLayoutWithOptions(MenuList menuList, int index, boolean includeButtons, boolean centerVertically) {
      SpriteGroup2 contentGroup = (SpriteGroup2)menuList.childAt(0);
      Cell sampleCell = menuList.itemAt(0);
      short menuWidth = menuList.width;
      short menuHeight = menuList.height;
      short sampleCellWidth = sampleCell.width;
      short sampleCellHeight = sampleCell.height;
      short startY = sampleCell.posY;
      // The window is centered; for example, a menu width of 176 and a cell width of 120 give an
      // offset of 28.
      int contentOffsetX = (menuWidth - sampleCellWidth) / 2;
      if (includeButtons) {
         SpriteGroup2 buttonGroup = (SpriteGroup2)menuList.childAt(1);
         ToggleSlot leftButton = (ToggleSlot)buttonGroup.childAt(0);
         ToggleSlot rightButton = (ToggleSlot)buttonGroup.childAt(1);
         short leftButtonWidth = leftButton.width;
         int leftButtonHeight = leftButton.height;
         int buttonY = startY + (sampleCellHeight - leftButtonHeight) / 2;
         // The right button is stored as startArrow and the left one as endArrow.
         menuList.startArrow = rightButton;
         menuList.endArrow = leftButton;
         buttonGroup.setSize(menuWidth, menuHeight);
         buttonGroup.setPosition((short)0, (short)0);
         leftButton.setPosition((short)(contentOffsetX - leftButtonWidth), (short)buttonY);
         rightButton.setPosition((short)(contentOffsetX + sampleCellWidth), (short)buttonY);
      }

      contentGroup.setPosition((short)contentOffsetX, (short)0);
      contentGroup.setSize(sampleCellWidth, sampleCellHeight);
      menuList.layer = contentGroup;
      int itemCount = menuList.getCount();
      int currentX = 0;

      for(int i = 0; i < itemCount; ++i) {
         ToggleSlot item = menuList.itemAt(i);
         item.setParent(contentGroup);
         item.setPosition((short)currentX, (short)startY);
         currentX += sampleCellWidth;
         // Only LineLayout first children are re-centered within the cell height, and only when
         // centerVertically is set.
         if (item.childAt(0) instanceof LineLayout && centerVertically) {
            LineLayout lineLayout = (LineLayout)item.childAt(0);
            short adjustedY = (short)((sampleCellHeight - lineLayout.height) / 2);
            lineLayout.setPosition(lineLayout.posX, adjustedY);
         }
      }

      menuList.alignLayer();
      menuList.selectWith(index, false);
   }
}
