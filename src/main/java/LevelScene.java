public class LevelScene extends MenuScreen2 {
   public int offsetY;
   public int offsetX;
   public SpriteGroup2 sceneLayer;
   public BorderPainter overlay;
   public SavedDataScreen imageHandle;
   public int variant;

   public LevelScene(int id, int key, int y, int x, int slot) {
      super(id, key);
      this.offsetY = y;
      this.offsetX = x;
      this.variant = slot;
   }

   public final void load() {
      super.load();

      if (id == 26) {
         this.sceneLayer = (SpriteGroup2)container.childAt(0);
         this.sceneLayer.setParent((SpriteGroup2)null);
         this.imageHandle = SavedDataScreen.asSavedDataScreen(reader.readEntry(19));
         this.imageHandle.setScene(container);
         this.imageHandle.init();
      }
      
      if (id != 7) {
         this.overlay = new BorderPainter(SpriteGroup2.fromObject(reader.readEntry(17)), SpriteFrames.castFrom(reader.readEntry(18)));
         this.overlay.init();
      }

   }

   public final void dispose() {
      if (id == 26) {
         this.imageHandle.setScene((SpriteGroup2)null);
         this.imageHandle = null;
         sceneLayer.setParent(container);
         this.sceneLayer.init();
         IconSet icons = IconSet.fromObject(reader.readEntry(21));
         Dispatcher.instance().add(icons);
         DataStream.instance().add(icons);
      }
      
      if (overlay != null) {
         overlay.release();
         overlay = null;
      }
      
      super.dispose();
      
   }

   public final void show() {
      super.show();
      DataReader reader = this.reader;
      ToggleSlot cursor = ToggleSlot.asToggleSlot(reader.readEntry(6));
      ToggleSlot offsetSlot = ToggleSlot.asToggleSlot(reader.readEntry(7));
      cursor.flags = (short)((byte)this.offsetY);
      offsetSlot.flags = (short)((byte)this.offsetX);
      LayoutHelper.arrangeLayout(owner, lastIndex);
      reader.readEntry(5);
      reader.readEntry(4);
      ByteString label = ByteString.cast(reader.readEntry(variant));
      ListComponent list = ListComponent.asListComponent(reader.readEntry(4));
      LayoutUtil.layoutPair(list, label);
      if (id == 26) {
         IconSet icons = IconSet.fromObject(reader.readEntry(20));
         Dispatcher.instance().add(icons);
         DataStream.instance().add(icons);
      }
      
   }

   public final boolean dispatch(Cell target, int action, int direction) {
      ListComponent list = ListComponent.asListComponent(reader.readEntry(4));
      return list.handleEvent(target, action, direction) ? true : super.dispatch(target, action, direction);
   }
}
