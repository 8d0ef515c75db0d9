/**
 * 整数列表。
 */
public class IntList {
    public int[] values = null;
    public int id = 18;
    public boolean dirty;
    public int size;
    public int offset;

    public void clearFlag() { dirty = false; }

    public final void setData(int id, int[] buf, int len, int off) {
        this.id = id;
        // values is a new array of len, so buf must hold at least len entries.
        values = new int[len];
        size = len;
        offset = off;
        for (int i = 0; i < len; i++) values[i] = buf[i];
    }

    public void setFlag(int f) { dirty = true; }

    // A code without value digits that switches its effect on and off (BonusController).
    public boolean isToggle;

    /**
     * Flips dirty; setFlag ignores its argument.
     */
    public final void toggle() {
        if (dirty) clearFlag();
        else setFlag(0);
    }
}
