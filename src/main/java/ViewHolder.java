/**
 * Wraps one ToggleSlot whose first child is a LineLayout panel. setCommand enables and shows the
 * slot for any nonzero mode and stores the mode in its flags. setVisible is the only method that
 * checks for a null holder.
 */
public final class ViewHolder {
  public ToggleSlot holder;

  public final LineLayout getPanel() {
    return (LineLayout) holder.childAt(0);
  }

  public final void setText(ByteString theme) {
    getPanel().setTextData(theme);
    return;
  }

  public final void setVisible(boolean visible) {
    // Only an enabled slot changes its active state.
    if (holder != null && holder.enabled) {
      holder.setActive(visible);
    }

    return;
  }

  public final void clear() {
    holder = null;
    return;
  }

  public final void setActive(boolean active) {
    holder.setEnabled2(active);
    holder.setVisible(active);
    return;
  }

  public final void setCommand(int mode) {
    boolean active = false;
    if (mode != 0) {
      active = true;
    }

    setActive(active);
    // The mode is cast to byte first, so 200 is stored as -56.
    holder.flags = (short) (byte) mode;
    return;
  }
}
