/**
 * A level variant whose settings toggle on each score: onScored flips flipped. That switches
 * GetExtraMode, ColumnCount and WindowSize between 4, 10 and 7 when unflipped and -1, 5 and 2 when
 * flipped. load sets the record size to 5 and reads lineGoal from the variant's record. attach
 * binds the images at entries 25 and 26 to sprite slots 7 and 8, and dispose detaches them before
 * the parent cleanup.
 */
public final class SpecialLevel extends TetrisPlayer {
   public SavedDataScreen imageB;
   public boolean flipped;
   public SavedDataScreen imageA;

   public final byte getKind() {
      return 0;
   }

   public SpecialLevel() {
      this.themeId = 1146915;
      this.spawnMode = 2;
   }

   public final int GetExtraMode() {
      return this.flipped ? -1 : 4;
   }

   public final int ColumnCount() {
      return this.flipped ? 5 : 10;
   }

   public final int WindowSize() {
      return this.flipped ? 2 : 7;
   }

   public final int GetGameType() {
      return 11;
   }

   public final int getTitleId() {
      return 78;
   }

   public final int getHintId() {
      return 79;
   }

   public final int getLabelId() {
      return 80;
   }

   public final boolean isSpecialGimmick() {
      return true;
   }

   public final void onScored() {
      super.onScored();
      this.flipped = !this.flipped;
   }

   public final void load() {
      super.load();
      DataReader reader = this.resource.holder;
      this.setRecordSize(5);
      // For example, variant 2 reads entry 4 + 5 * 2 = 14.
      this.lineGoal = reader.getInt(4 + 5 * this.variant);
   }

   public final void dispose() {
      if (this.imageA != null) {
         this.imageA.setParent((SpriteGroup2)null);
         this.imageA = null;
      }

      if (this.imageB != null) {
         this.imageB.setParent((SpriteGroup2)null);
         this.imageB = null;
      }

      super.dispose();
   }

   public final void attach(BattleScreen battleScreen) {
      super.attach(battleScreen);
      DataReader reader = this.resource.holder;
      this.imageA = SavedDataScreen.asSavedDataScreen(reader.get(25));
      this.sprites.bindSprite(this.imageA, (byte)7);
      this.imageB = SavedDataScreen.asSavedDataScreen(reader.get(26));
      this.sprites.bindSprite(this.imageB, (byte)8);
   }
}
