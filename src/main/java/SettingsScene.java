/**
 * Stores a chosen flag as the language setting; clearFlag does nothing.
 */
public final class SettingsScene extends IntList {
   public final void setFlag(int flag) {
      SettingsStore.setLanguageChoice((short) flag);
   }

   public final void clearFlag() {
      ;
   }
}
