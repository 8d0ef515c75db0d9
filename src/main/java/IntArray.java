/**
 * 整数数组。手动管理的整数数组，支持动态扩容。
 */
public final class IntArray {
    public int[] data = null;
    /**
     * Number of slots added when a request exceeds capacity by less than this. The no-argument
     * constructor sets it to 32.
     */
    public int growth;
    public int size;

    public IntArray() { growth = 32; }

    private void ensureCapacity(int n) {
        if (capacity() >= n) return;
        int cap = capacity();
        // With capacity 32 and growth 32, setSize(40) allocates 64 slots, but setSize(100)
        // allocates exactly 100.
        int newCap = (n - cap < growth) ? (cap + growth) : n;
        int[] nd = new int[newCap];
        // Only the first size entries are copied, because size is updated after this call; every
        // later slot is zero.
        for (int i = 0; i < size; i++) nd[i] = data[i];
        data = nd;
    }

    public final int capacity() {
        if (data == null) return 0;
        return data.length;
    }

    public final int get(int i) { return data[i]; }

    public final void set(int val, int i) { data[i] = val; }

    public final void setSize(int n) { ensureCapacity(n); size = n; }

    public IntArray(int initCap, int grow) {
        growth = grow;
        // With initCap 0, data stays null and capacity() reports 0, so the first setSize
        // allocates.
        if (initCap != 0) data = new int[initCap];
    }
}
