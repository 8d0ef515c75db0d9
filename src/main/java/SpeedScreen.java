/**
 * A panel that shows a label built from data item 5, a newline and the item for the current
 * selection, which starts random. While HUD item 17 is dirty, swipes cycle the selection and
 * redraw the label. After 6000 ms the panel unregisters its group and, unless HUD item 17 is
 * dirty, sends key -63. notifyScene adds a tone when sound is on.
 */
public final class SpeedScreen extends BoardPanel {
    // Selected speed, cycled between 6 and 14.
    public int selection = 6;
    public int elapsed;

    public SpeedScreen() {
        super(23, 2621520);
        state = 2;
    }

    public final void dispose() {
        if (group != null) {
            group.unregister();
        }
        super.dispose();
    }

    public final void onFrame(int i, int delta) {
        elapsed += delta;
        // Uses elapsed milliseconds summed from frame deltas, not a frame count.
        if (elapsed > 6000) {
            group.unregister();
            if (!Engine.getInstance().getHud().get(17).dirty) {
                Engine.getInstance().getEvents().handleKey(-63);
            }
        }
        super.onFrame(i, delta);
    }

    public final void show() {
        super.show();
        group.register();
    }

    private ByteString buildLabel(int i) {
        ByteString label = new ByteString(ByteString.cast(data.get(5)));
        // Example: selection 9 makes the label item 5, a newline, then item 9.
        ByteString value = ByteString.cast(data.get(i));
        label.concat(ByteStrings.stringToBytes("\n"));
        label.concat(value);
        return label;
    }

    public final boolean handleSwipe(int i) {
        super.handleSwipe(i);
        if (Engine.getInstance().getHud().get(17).dirty) {
            int tmp = this.selection;

            if (i == 4) {
                // Swipe 4 steps up and 3 steps down, wrapping at both ends: 14 goes to 6 and 6
                // goes to 14.
                if (++tmp > 14) tmp = 6;
            } else if (i == 3) {
                if (--tmp < 6) tmp = 14;
            }

            // The label is rebuilt and realigned only when the value changed.
            if (this.selection != tmp) {
                this.selection = tmp;
                ((LineLayout) board.getItem(0)).setTextData(buildLabel(this.selection));
                board.alignLayer();
            }
        }
        // Returns false on every path, whatever the swipe did.
        return false;
    }

    public final void load() {
        super.load();
        // Inclusive range, so any of the nine values 6 to 14 can come first.
        short a = RandomUtil.randomShort((short) 6, (short) 14);
        this.selection = a;
        LayoutUtil.layoutPair(board, buildLabel(a));
    }

    public final void notifyScene() {
        super.notifyScene();
        // MIDI note 108 for 350 ms at the scaled volume; a failure to play is ignored.
        if (SettingsStore.isSoundOn()) { try { javax.microedition.media.Manager.playTone(108, 350, VolumeManager.scaleToPercent(VolumeManager.getInstance().volume)); } catch (Exception e) { } }
    }

    public final void onReset() {
        Engine.getInstance().getSceneManager().setMode((byte) -1);
    }
}
