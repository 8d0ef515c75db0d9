/**
 * Holds cached resource handles and finds the MimeHolder for a sound id. The id's range picks the
 * handle (id 0 uses tertiary, id 1 secondary, and ids 2 to 12 primary), and KeyCategory.categoryOf
 * gives the entry inside it. The ensure methods acquire from ObjectCache only when the field is
 * empty. Each release returns the handle and clears the field, so a later ensure acquires again.
 */
public final class ResourceHolder {
   public TileSlot primary;
   public TileSlot secondary;
   public TileSlot tertiary;

   private static boolean isFirstRange(int id) {
      return id >= 0 && id < 1;
   }

   private static boolean isSecondRange(int id) {
      return id >= 1 && id < 2;
   }

   private static boolean isMidRange(int id) {
      return id >= 2 && id < 13;
   }

   /**
    * An existing handle is kept even if resId differs, so release it first to switch resources.
    */
   public final void ensurePrimary(int resId) {
      if (this.primary == null) {
         this.primary = ObjectCache.acquire(resId);
      }

   }

   public final void releasePrimary() {
      if (this.primary != null) {
         ObjectCache.release(this.primary);
         this.primary = null;
      }

   }

   public final boolean hasPrimary() {
      return this.primary != null && this.primary.isActive();
   }

   public final void ensureTertiary() {
      if (this.tertiary == null) {
         this.tertiary = ObjectCache.acquire(393228);
      }

   }

   public final void releaseTertiary() {
      if (this.tertiary != null) {
         ObjectCache.release(this.tertiary);
         this.tertiary = null;
      }

   }

   public final boolean hasTertiary() {
      return this.tertiary != null && this.tertiary.isActive();
   }

   public final MimeHolder getItem(int id) {
      int index = KeyCategory.categoryOf(id);
      DataReader reader = null;
      if (isFirstRange(id)) {
         reader = this.tertiary.holder;
      } else if (isSecondRange(id)) {
         reader = this.secondary.holder;
      } else if (isMidRange(id)) {
         reader = this.primary.holder;
      }

      return MimeHolder.cast(reader.get(index));
   }
}
