/**
 * Routes a cell event. A ToggleSlot first restyles itself by its state: an icon font for states -2
 * and -3 on action -127, a status frame for -6 to -9, and a menu selection for state 1 when
 * enabled with value 1. Then any action -127 with value 1 notifies the level's view loader.
 */
public final class InputDispatcher {
  public final void dispatch(GameLevel2 level, Cell cell, int action, int value) {
    if (cell instanceof ToggleSlot) {
      ToggleSlot toggle = (ToggleSlot) cell;
      byte kind = toggle.state;
      if ((kind == -2 || kind == -3) && action == -127) {
        applyIcon(toggle);
      } else if ((kind == -7 || kind == -6) || (kind == -8 || kind == -9)) {
        applyStatus(toggle);
      } else if (kind == 1 && action == -127 && toggle.enabled && value == 1) {
        MenuList list = (MenuList) toggle.parent.parent;
        IndexedShortList status = Engine.getInstance().getMenu();
        status.select((short) list.selected);
      }
    }

    if (action == -127 && value == 1) {
      ViewLoader view = level.action;
      if (view != null) {
        view.onViewChanged(cell);
      }
    }
  }

  public final void applyIcon(ToggleSlot dst) {
    // The cached font holder is released at the end even when the slot is disabled and nothing
    // changes.
    TileSlot src = ObjectCache.acquire(2883672);
    DataReader fonts = src.holder;
    if (dst.enabled) {
      LineLayout label = (LineLayout) dst.childAt(0);
      if (dst.hovered) {
        label.setFont(IconSet.cast(fonts.get(1)));
      } else {
        label.setFont(IconSet.cast(fonts.get(0)));
      }
    }

    ObjectCache.release(src);
  }

  private void applyStatus(ToggleSlot dst) {
    ScrollingMap frame = (ScrollingMap) dst.childAt(0);
    // A disabled slot shows frame 2 whatever its active state.
    if (dst.enabled) {
      if (dst.active) {
        frame.select(1);
      } else {
        frame.select(0);
      }
    } else {
      frame.select(2);
    }
    return;
  }
}
