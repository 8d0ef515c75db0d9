public final class SpecialLevel extends TetrisPlayer {
   public SavedDataScreen imageB;
   public boolean flipped;
   public SavedDataScreen imageA;

   public final byte getKind() {
      return 0;
   }

   public SpecialLevel() {
      this.resourceId = 1146915;
      this.spawnMode = 2;
   }

   public final int getOffsetA() {
      return this.flipped ? -1 : 4;
   }

   public final int getOffsetB() {
      return this.flipped ? 5 : 10;
   }

   public final int getOffsetC() {
      return this.flipped ? 2 : 7;
   }

   public final int getCodeA() {
      return 11;
   }

   public final int getCodeB() {
      return 78;
   }

   public final int getCodeC() {
      return 79;
   }

   public final int getCodeD() {
      return 80;
   }

   public final boolean isSpecialGimmick() {
      return true;
   }

   public final void flip() {
      super.flip();
      this.flipped = !this.flipped;
   }

   public final void setup() {
      super.setup();
      DataReader reader = this.resource.holder;
      this.initLayer(5);
      this.blockCount = reader.readCount(4 + 5 * this.recordStride);
   }

   public final void releaseResources() {
      if (this.imageA != null) {
         this.imageA.setScene((SpriteGroup2)null);
         this.imageA = null;
      }

      if (this.imageB != null) {
         this.imageB.setScene((SpriteGroup2)null);
         this.imageB = null;
      }

      super.releaseResources();
   }

   public final void loadImages(BattleScreen battleScreen) {
      super.loadImages(battleScreen);
      DataReader reader = this.resource.holder;
      this.imageA = SavedDataScreen.asSavedDataScreen(reader.readEntry(25));
      this.soundPlayer.bind(this.imageA, (byte)7);
      this.imageB = SavedDataScreen.asSavedDataScreen(reader.readEntry(26));
      this.soundPlayer.bind(this.imageB, (byte)8);
   }
}
