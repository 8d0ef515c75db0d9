/**
 * Turns the camera's overlay on and refreshes it when the level has flag 1 or 2, and turns it off
 * otherwise. It then sets the audio mode: 3 for flag 2, otherwise 2 for flag 8, otherwise 4.
 */
public final class UiRefresher {
  public static void refreshControls(GameLevel2 level) {
    LayerManager ui = Engine.getInstance().getCamera();
    if (level.hasFlag(2) || level.hasFlag(1)) {
      ui.activateLayer();
      ui.activateOverlay();
      ui.refreshOverlay();
    } else {
      ui.deactivateOverlay();
    }

    refreshStatus(level);
  }

  private static void refreshStatus(GameLevel2 level) {
    Audio audio = Engine.getInstance().getAudio();
    if (level.hasFlag(2)) {
      audio.setMode(3);
    } else if (level.hasFlag(8)) {
      audio.setMode(2);
    } else {
      audio.setMode(4);
    }
    return;
  }
}
