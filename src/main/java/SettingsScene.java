public final class SettingsScene extends IntList {
   public final void setFlag(int flag) {
      Engine.instance().getSettings().setFlag(flag);
   }

   public final void clearFlag() {
      ;
   }
}
