/**
 * Shows the time left until player.targetScore, clamped at zero and formatted as minutes. update
 * adds frame deltas and redraws once ticks reach 1000. The constructor and refresh both set ticks
 * to 1000, so the first update redraws at once.
 */
public final class CountdownScreen extends ScreenBase {

    public final void update(int delta) {
        ticks += delta;
        if (ticks >= 1000) {
            ticks = 0;
            updateDisplay(player.score);
        }
    }

    public CountdownScreen() {
        ticks = 1000;
        menuId = 2097216;
    }

    public final void refresh(BattleScreen context) {
        ticks = 1000;
        textKey = 7;
        display = LineLayout.fromObject(scene.get(6));
        super.refresh(context);
    }

    public final void updateDisplay(int score) {
        // Example: targetScore 60000 and score 61000 give -1000, which is shown as 0.
        int j = player.targetScore - score;
        if (j < 0) {
            j = 0;
        }
        display.setTextData(TextUtil.formatMinutes(j));
    }

    // Shows the round's bonus (ms) on the timer when the round ends; the clock no longer overwrites it.
    public final void showBonus(int bonus) {
        ticks = Integer.MIN_VALUE;
        display.setTextData(TextUtil.formatMinutes(bonus));
    }

    public LineLayout display;
    public int ticks;
}
