/**
 * A BoardPanel with a left and a right holder slot, each wrapping a ScrollingMap whose frame
 * changes on input. For action -125, data 1 selects frame 1 and toggles between showing the board
 * and the status text, while other data values select frame 0. load must run before input arrives,
 * because it fetches the labels, status text and slot controls from data entries 6 to 12. show
 * lays the board out from entry 5.
 */
public final class DialogPanel extends BoardPanel {
  public ToggleSlot leftHolder;
  public ToggleSlot rightHolder;
  public BorderPainter rightLabel;
  public BorderPainter leftLabel;
  public SpriteGroup2 statusText;
  public ScrollingMap sliderRight;
  public ScrollingMap sliderLeft;

  public final void dispose() {
    if (rightLabel != null) {
      rightLabel.release();
      rightLabel = null;
    }

    if (leftLabel != null) {
      leftLabel.release();
      leftLabel = null;
    }

    if (statusText != null) {
      statusText = null;
    }

    if (sliderRight != null) {
      sliderRight = null;
    }

    if (sliderLeft != null) {
      sliderLeft = null;
    }

    super.dispose();
    return;
  }

  public final void show() {
    super.show();
    applyLayout();
    return;
  }

  /**
   * Action -125 on the left holder routes as slot 3 and on the right holder as slot 4. Any other
   * cell or action falls through to the superclass, and the result is true when either side
   * handled it.
   */
  public final boolean dispatch(Cell cell, int action, int data) {
    boolean handled = false;
    if (action == -125) {
      handled = true;
      int slotId = 0;
      if (cell == leftHolder) {
        slotId = 3;
      } else if (cell == rightHolder) {
        slotId = 4;
      }

      if (slotId != 0) {
        if (data == 1) {
          handleHold(slotId);
        } else {
          handleSwipe(slotId);
        }
      } else {
        handled = false;
      }
    }

    if (!handled && !super.dispatch(cell, action, data)) {
      return false;
    }
    return true;
  }

  /**
   * Slots other than 3 and 4 go to the superclass swipe handler.
   */
  public final boolean handleSwipe(int slotId) {
    boolean handled = true;
    if (slotId == 4) {
      sliderRight.select(0);
    } else if (slotId == 3) {
      sliderLeft.select(0);
    } else {
      handled = super.handleSwipe(slotId);
    }

    return handled;
  }

  /**
   * Slots other than 3 and 4 go to the superclass tap handler.
   */
  public final boolean handleHold(int slotId) {
    boolean handled = true;
    if (slotId == 4) {
      sliderRight.select(1);
      switchView();
    } else if (slotId == 3) {
      sliderLeft.select(1);
      switchView();
    } else {
      handled = super.handleTap(slotId);
    }

    return handled;
  }

  public DialogPanel(int width, int height) {
    super(width, height);
    return;
  }

  public final void load() {
    super.load();
    DataReader reader = this.data;
    rightLabel = new BorderPainter(SpriteGroup2.fromObject(reader.get(6)), SpriteFrames.castFrom(reader.get(7)));
    rightLabel.bringToFront();
    leftLabel = new BorderPainter(SpriteGroup2.fromObject(reader.get(8)), SpriteFrames.castFrom(reader.get(9)));
    statusText = SpriteGroup2.fromObject(reader.get(12));
    // Each slider is the first child of the ToggleSlot stored as the matching holder below: entry
    // 11 on the right and entry 10 on the left.
    sliderRight = (ScrollingMap) ToggleSlot.from(reader.get(11)).childAt(0);
    sliderLeft = (ScrollingMap) ToggleSlot.from(reader.get(10)).childAt(0);
    leftHolder = ToggleSlot.from(reader.get(10));
    rightHolder = ToggleSlot.from(reader.get(11));
    return;
  }

  private void applyLayout() {
    ByteString layout = ByteString.cast(data.get(5));
    LayoutUtil.layoutPair(board, layout);
    return;
  }

  /**
   * Exactly one of board and status text is visible after each call; the board is refreshed when
   * it comes back.
   */
  private void switchView() {
    if (board.visible) {
      board.setVisible(false);
      statusText.setVisible(true);
    } else {
      board.setVisible(true);
      board.refresh();
      statusText.setVisible(false);
    }

    return;
  }
}
