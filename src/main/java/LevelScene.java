/**
 * A menu screen that, when shown, writes its two command values into the flags of items 6 and 7.
 * It then lays out the owner menu at lastIndex and pairs the list at entry 4 with the label entry
 * chosen by variant. Screen id 26 swaps its first scene child for a saved-data image on load, uses
 * icon set 20 on both panels when shown, and switches them to set 21 on dispose. Every id except 7
 * also gets a border overlay. dispose undoes load before calling the parent.
 */
public class LevelScene extends MenuScreen2 {
   public int firstCommand;
   public int secondCommand;
   public SpriteGroup2 sceneLayer;
   public BorderPainter overlay;
   public SavedDataScreen imageHandle;
   public int variant;

   public LevelScene(int id, int key, int firstCommand, int secondCommand, int slot) {
      super(id, key);
      this.firstCommand = firstCommand;
      this.secondCommand = secondCommand;
      this.variant = slot;
   }

   public final void load() {
      super.load();

      if (id == 26) {
         this.sceneLayer = (SpriteGroup2)sceneRef.childAt(0);
         this.sceneLayer.setParent((SpriteGroup2)null);
         this.imageHandle = SavedDataScreen.asSavedDataScreen(data.get(19));
         this.imageHandle.setParent(sceneRef);
         this.imageHandle.invalidate();
      }
      
      if (id != 7) {
         this.overlay = new BorderPainter(SpriteGroup2.fromObject(data.get(17)), SpriteFrames.castFrom(data.get(18)));
         this.overlay.invalidate();
      }

   }

   public final void dispose() {
      if (id == 26) {
         this.imageHandle.setParent((SpriteGroup2)null);
         this.imageHandle = null;
         sceneLayer.setParent(sceneRef);
         this.sceneLayer.invalidate();
         IconSet icons = IconSet.cast(data.get(21));
         dispatcher.getPanel().setFont(icons);
         dataStream.getPanel().setFont(icons);
      }
      
      if (overlay != null) {
         overlay.release();
         overlay = null;
      }
      
      super.dispose();
      
   }

   public final void show() {
      super.show();
      DataReader reader = this.data;
      ToggleSlot firstItem = ToggleSlot.from(reader.get(6));
      ToggleSlot secondItem = ToggleSlot.from(reader.get(7));
      // The byte cast keeps only the low 8 bits, so a command of 300 becomes 44 in flags.
      firstItem.flags = (short)((byte)this.firstCommand);
      secondItem.flags = (short)((byte)this.secondCommand);
      LayoutHelper.arrangeLayout(owner, lastIndex);
      ByteString label = ByteString.cast(reader.get(variant));
      ListComponent list = ListComponent.cast3(reader.get(4));
      LayoutUtil.layoutPair(list, label);
      if (id == 26) {
         IconSet icons = IconSet.cast(reader.get(20));
         dispatcher.getPanel().setFont(icons);
         dataStream.getPanel().setFont(icons);
      }
      
   }

   public final boolean dispatch(Cell target, int action, int direction) {
      ListComponent list = ListComponent.cast3(data.get(4));
      // The list sees the event first; the parent screen only gets it when the list returns false.
      return list.handleEvent(target, action, direction) ? true : super.dispatch(target, action, direction);
   }
}
