/**
 * Decides from application properties and a cached resource whether product checks are active, and
 * answers URI checks with result codes. apply, reached through setStatus or refresh, stores the
 * status and, while it is non-zero, loads the comma-separated product list from the MG_PRODUCTS
 * property and the item list from entry 0 of the owner's data. If none of the first index products
 * equals an item, status falls back to 0. load must have acquired the owner before a non-zero
 * status is applied, since loadItems reads owner.holder.
 */
public final class ProductCatalog {

    public int status;
    public int modeOne;
    public int flagTwo;
    public ByteString[] list  = null;
    public int index;
    public ByteString[] items;
    public int count;
    public TileSlot owner;
    public ByteString buffer;
    public int total;

    public ProductCatalog() {
        items = null;
        status  = 0;
        buffer  = new ByteString();
    }

    public final boolean isReady() {
        return ObjectCache.isLoaded(owner);
    }

    public final void load() {
        owner = ObjectCache.acquire(327690);
    }

    public final boolean isActive() {
        return status != 0;
    }

    private static boolean isDebug() {
        return false;
    }

    /**
     * Returns 0 unless active, strict, modeOne is not 2 and the MG_BUYURI_ property for uri is
     * set; then -34, or -32 when isDebug.
     */
    public final int check(ByteString uri) {
        int result = 0;

        if (isActive() && isStrict() && matchBuy(uri)) {
            result = isDebug() ? -32 : -34;
        }

        return result;
    }

    private boolean matchBuy(ByteString uri) {
        boolean res = notEmpty(GameApp.getAppProperty2(buyUri(uri)));
        return modeOne != 2 && res;
    }

    private static ByteString buyUri(ByteString buffer) {
        // concat appends in place to the fresh prefix string, so uri itself is not changed.
        return ByteStrings.stringToBytes("MG_BUYURI_").concat(buffer);
    }

    /**
     * While inactive gives 0; while active gives -35 (or -33 under isDebug) on a strict catalogue
     * match, 0 for status 2 and -28 otherwise.
     */
    public final int verify(ByteString uri) {
        int result = 0;

        if (isActive()) {
            if (isStrict() && matchCat(uri)) {
                result = isDebug() ? -33 : -35;
            } else if (status == 2) {
                result = 0;
            } else {
                result = -28;
            }
        }

        return result;
    }

    private boolean matchCat(ByteString uri) {
        boolean res = notEmpty(GameApp.getAppProperty2(catUri(uri)));
        return flagTwo != 2 && res;
    }

    private static ByteString catUri(ByteString buffer) {
        return ByteStrings.stringToBytes("MG_CATURI_").concat(buffer);
    }

    /**
     * append copies the given contents over this.buffer rather than adding to them.
     */
    public final void setBuffer(ByteString buffer) {
        this.buffer.append(buffer);
    }

    /**
     * Values outside 0 to 3 and the current status are ignored, so apply runs only on a real
     * change.
     */
    public final void setStatus(int status) {
        if ((status == 0 || status == 1
                || status == 2 || status == 3) && this.status != status) {
            apply(status);
        }
    }

    public final void setModeOne(int mode) {
        if (mode == 0 || mode == 1 || mode == 2) {
            modeOne = mode;
        }
    }

    public final void setModeTwo(int mode) {
        if (mode == 0 || mode == 1 || mode == 2) {
            flagTwo = mode;
        }
    }

    /**
     * Clamps to 0 through total, so 9 with five products gives 5, then re-reads the status from
     * the timers.
     */
    public final void setIndex(int index) {
        if (index < 0) {
            this.index = 0;
        } else if (index > total) {
            this.index = total;
        } else {
            this.index = index;
        }
        refresh();
    }

    /**
     * Rotates the first index products left by one: with index 3, [a, b, c] becomes [b, c, a]
     * through two swaps; list must be loaded.
     */
    public final void next() {
        int last = index - 1;
        for (int i = 0; i < last; i++) {
            ByteString temp = list[i];
            list[i] = list[i + 1];
            list[i + 1] = temp;
        }
    }

    public final void refresh() {
        int status = Engine.getInstance().getTimers().detectMode();
        apply(status);
    }

    /**
     * An empty or NULL property leaves list null and index and total at 0, so hasMatch then fails.
     */
    private void loadProducts() {
        ByteString prop = new ByteString(GameApp
                .getAppProperty2(ByteStrings.stringToBytes("MG_PRODUCTS")));
        int count = 0;

        if (notEmpty(prop)) {
            ByteString sep = new ByteString(ByteStrings.stringToBytes(","));
            PatternScanner s = new PatternScanner(prop, sep);
            count = s.countMatches();
            list = parseList(s, count);
        }

        index = count;
        total = count;
    }

    private void loadItems() {
        DataReader d = owner.holder;
        ByteString data = (ByteString) d.get(0);
        ByteString sep = new ByteString(ByteStrings.stringToBytes(","));
        PatternScanner s = new PatternScanner(data, sep);
        count = s.countMatches();
        items = parseList(s, count);
    }

    /**
     * True when any item equals any of the first index products; the break only leaves the inner
     * loop, and result never goes back to false.
     */
    private boolean hasMatch() {
        boolean result = false;

        if (index > 0) {
            for (int i = 0; i < count; i++) {
                ByteString item = items[i];
                for (int j = 0; j < index; j++) {
                    if (item.contentEquals(list[j])) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Copies each trimmed match into its own ByteString; count must be the number of matches the
     * scanner yields.
     */
    private ByteString[] parseList(PatternScanner s, int count) {
        ByteString[] result = null;

        if (count > 0) {
            result = new ByteString[count];

            int i = 0;
            while (s.matchesAll()) {
                ByteString token = new ByteString();
                token.append(TextUtil.trim(s.nextMatch()));
                result[i++] = token;
            }
        }

        return result;
    }

    private boolean isStrict() {
        return isDebugFlag() && (status == 2 || status == 3);
    }

    /**
     * An empty value and the literal NULL are both treated as absent.
     */
    private static boolean notEmpty(ByteString str) {
        return (str.size() > 0) && !str
                .contentEquals(ByteStrings.stringToBytes("NULL"));
    }

    private static boolean isDebugFlag() {
        return false;
    }

    /**
     * Each list is loaded once and kept; a list that stayed null is loaded again on the next
     * activation.
     */
    private void apply(int status) {
        this.status = status;

        if (isActive()) {
            if (list == null) {
                loadProducts();
            }

            if (items == null) {
                loadItems();
            }

            if (!hasMatch()) {
                this.status = 0;
            }

        }
    }
}
