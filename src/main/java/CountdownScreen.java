public final class CountdownScreen extends ScreenBase {

    public final void addTicks(int i) {
        ticks += i;
        if (ticks >= 1000) {
            ticks = 0;
            updateDisplay(game.elapsed);
        }
    }

    public CountdownScreen() {
        ticks = 1000;
        menuId = 2097216;
    }

    public final void refresh(ScreenContext context) {
        ticks = 1000;
        textKey = 7;
        display = LineLayout.fromObject(textData.getEntry(6));
        super.refresh(context);
    }

    public final void updateDisplay(int i) {
        int j = game.duration - i;
        if (j < 0) {
            j = 0;
        }
        display.setTextData(TextUtil.formatMinutes(j));
    }

    public LineLayout display;
    public int ticks;
}
