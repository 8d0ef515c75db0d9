public final class SpeedScreen extends BoardPanel {
    // Selected speed, cycled between 6 and 14.
    public int selection = 6;
    public int elapsed;

    public SpeedScreen() {
        super(23, 2621520);
        displayMode = 2;
    }

    public final void dispose() {
        if (game != null) {
            game.stopClock();
        }
        super.dispose();
    }

    public final void onFrame(int i, int delta) {
        elapsed += delta;
        if (elapsed > 6000) {
            game.stopClock();
            if (!Engine.getInstance().getOptions().getOption(17).enabled) {
                leave(-63);
            }
        }
        super.onFrame(i, delta);
    }

    public final void show() {
        super.show();
        game.startClock();
    }

    private ByteString buildLabel(int i) {
        ByteString label = new ByteString(ByteString.readFrom(textData.getEntry(5)));
        ByteString value = ByteString.readFrom(textData.getEntry(i));
        label.concat(ByteStrings.stringToBytes("\n"));
        label.concat(value);
        return label;
    }

    public final boolean handleSwipe(int i) {
        super.handleSwipe(i);
        if (Engine.getInstance().getOptions().getOption(17).enabled) {
            int tmp = this.selection;

            if (i == 4) {
                if (++tmp > 14) tmp = 6;
            } else if (i == 3) {
                if (--tmp < 6) tmp = 14;
            }

            if (this.selection != tmp) {
                this.selection = tmp;
                ((LineLayout) panel.getComponent(0)).setTextData(buildLabel(this.selection));
                panel.alignLayer();
            }
        }
        return false;
    }

    public final void load() {
        super.load();
        short a = RandomUtil.randomShort((short) 6, (short) 14);
        LayoutUtil.layoutPair(panel, buildLabel(a));
    }

    public final void notifyScene() {
        super.notifyScene();
        Engine.getInstance().getAudio().play((short) 108, (short) 350);
    }

    public final void onReset() {
        Engine.getInstance().getSoftKeys().setMode((byte) -1);
    }
}
