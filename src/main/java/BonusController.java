/**
 * Runs a hidden code-entry mode from key presses and frame ticks. Key 7 pressed while idle sets
 * state to 7 and registers the session for frames. If state stays 7 for 3000 time units,
 * startBonus switches audio to mode 1 and sets flag. While flag is set, each key press goes to
 * handleInput, which matches the digits typed so far against the HUD table's code entries. A full
 * match applies that entry; a dead end, or 3000 units without input once state has left 7, runs
 * endBonus, which restores audio and unregisters the session.
 */
public final class BonusController extends BaseState
{
    /**
     * Sums onFrame's second argument while state is 7 and flag is clear; reaching 3000 calls
     * startBonus.
     */
    public int timerA;
    /**
     * Time since the last typed key; onFrame adds to it only while flag is set and state is no
     * longer 7, so the 3000-unit timeout starts only after that.
     */
    public int timerB;
    public int state;
    public DelegatingView session;
    public boolean flag;
    /**
     * Keys typed in the active mode, in order; cursor is how many are filled.
     */
    public int[] slots;
    public int cursor;
    /**
     * The value returned by setMode(1), passed back to setMode by endBonus only if audio is still
     * in mode 1.
     */
    public int level;
    
    public BonusController() {
        this.slots = null;
        this.state = 0;
        (this.session = new DelegatingView()).target = this;
        this.slots = new int[13];
    }
    
    public final void onFrame(final int n, final int n2) {
        // With flag set and state still 7, neither branch's timer runs, so the mode stays on with
        // no timeout.
        if (this.state == 7 && !this.flag) {
            this.timerA += n2;
            if (this.timerA >= 3000) {
                this.startBonus();
            }
        }
        else {
            // Neither armed nor active, so nothing needs frames and the session is dropped.
            if (this.state != 7 && !this.flag) {
                this.session.unregister();
                return;
            }
            if (this.state != 7) {
                this.timerB += n2;
                if (this.timerB >= 3000) {
                    this.endBonus();
                }
            }
        }
    }
    
    /**
     * Returns true only when the key was fed into the active mode; the arming key 7 and the b
     * branch both return false. Any b call clears state, which stops timerA's count and lets
     * timerB's count begin.
     */
    public final boolean handleCodeKey(final int i, final boolean b) {
        boolean b2 = false;
        if (!b) {
            if (this.flag) {
                this.timerB = 0;
                this.handleInput(i);
                b2 = true;
            }
            else if (i == 7 && this.state == 0) {
                this.state = i;
                this.timerA = 0;
                this.session.register();
            }
        }
        else {
            this.state = 0;
        }
        return b2;
    }
    
    private void startBonus() {
        this.level = Engine.getInstance().getAudio().setMode(1);
        this.flag = true;
        this.cursor = 0;
        this.timerB = 0;
    }
    
    private void endBonus() {
        if (this.flag) {
            final Audio audio = Engine.getInstance().getAudio();
            if (audio.mode == 1) {
                this.level = audio.setMode(this.level);
            }
            this.flag = false;
        }
        this.state = 0;
        this.session.unregister();
    }
    
    private void handleInput(final int n) {
        // Stays true unless some table entry is still a partial match, so a key outside 7..16 or a
        // key that ends every prefix closes the mode.
        boolean b = true;
        if (n >= 7 && n <= 16) {
            this.slots[this.cursor++] = n;
            final SlotTable table = Engine.getInstance().getHud();
            // The first entry that reports a full match wins; the search stops there and ends the
            // mode.
            for (int i = 0; i < 18; ++i) {
                final IntList value = table.get(i);
                if (value != null) {
                    final int match = matchPattern(value, this.slots, this.cursor);
                    if (match == 2) {
                        if (value.isToggle) {
                            value.toggle();
                        }
                        else {
                            value.setFlag(readValue(value, this.slots, this.cursor));
                        }
                        this.endBonus();
                        return;
                    }
                    if (match == 1) {
                        b = false;
                    }
                }
            }
        }
        if (b) {
            this.endBonus();
        }
    }
    
    /**
     * Returns 0 when the typed keys differ from the entry's code over their common length, 2 when
     * exactly size plus offset keys are typed, and 1 otherwise. Example: code 7,8 with offset 1
     * gives 1 for 7,8 and 2 for 7,8,9. The trailing offset keys are not checked against the code.
     */
    private static int matchPattern(final IntList list, final int[] array, final int n) {
        final int[] code = list.values;
        final int codeLength = list.size;
        final int valueDigits = list.offset;
        for (int min = RandomUtil.minInt(n, codeLength), i = 0; i < min; ++i) {
            if (array[i] != code[i]) {
                return 0;
            }
        }
        if (n == codeLength + valueDigits) {
            return 2;
        }
        return 1;
    }
    
    /**
     * Builds a decimal number from the last offset typed keys, oldest first. Example: offset 2 and
     * toIndex giving 1 then 5 yields 15.
     */
    private static int readValue(final IntList list, final int[] array, final int n) {
        int n2 = 0;
        for (int i = list.offset - 1; i >= 0; --i) {
            n2 = n2 * 10 + TextUtil.toIndex(array[n - 1 - i]);
        }
        return n2;
    }
}
