/**
 * Caches loaded TileSlot entries under packed int keys, where the low 15 bits pick the index into
 * both entries and slotState, 93 each. collectChildren describes a fixed dependency graph between
 * keys. load, clearSlot, releaseSlot and releaseEntry all walk it recursively, so a key's children
 * are loaded, counted or released along with it. Two counters exist: slotState holds a per-key
 * reference count plus the stage (the SettingsStore language) it was taken for, while each
 * TileSlot keeps its own count through increment and decrement. Some child keys are computed from
 * scene state, and computing them can change SceneManager.currentScene.
 */
public final class ObjectCache {
    /**
     * Indexed by slotIndex(key); an entry is created on its first store and set to null when
     * detached.
     */
    public TileSlot[] entries = null;
    public boolean suspended;
    // Per key: low 16 bits hold the reference count, bits 16-23 the stage it was acquired for.
    public int[] slotState = null;
    /**
     * Builds the DataReader records that load creates for keys that are not yet held.
     */
    public IndexTable loader = new IndexTable(GameApp.createBuffer().concat(ByteStrings.stringToBytes("gamelib")));

    public static TileSlot acquire(int key) {
        // Loads with the current language as the stage and no flags, so dependencies are walked
        // and counted through the engine's asset cache.
        short stage = SettingsStore.getLanguage();
        return Engine.getInstance().getAssets().load(key, stage, 0);
    }

    public static void release(TileSlot slot) {
        Engine.getInstance().getAssets().releaseEntry(slot);
    }

    public final void clearSlot(int key) {
        int index = keyIndex(key);
        int state = this.slotState[index];
        short stage = SettingsStore.getLanguage();
        boolean stageChanged = false;
        if(hasRefs(key)) {
            // Compares the stage field alone, with the top byte cleared, against the stored state
            // minus its count bits. Example: a state with count 3 and stage 2 gives no change
            // under stage 2, but a change under stage 5.
            stageChanged = BitOps.replaceBits(BitOps.replaceBits(0, stage, 16711680, 16), 0, -16777216, 24) != (state & ~0xffff);
        }

        int[] children = new int[10];
        // Children for the current stage are acquired first, recursively, so the whole subtree
        // gains a reference.
        int count = collectChildren(key, children, stage);

        for(int i = 0; i < count; ++i) {
            clearSlot(children[i]);
        }

        // The children of the previously used stage are no longer needed.
        if(stageChanged) {
            int oldCount = collectChildren(key, children, (short) BitOps.extractBits(state, 16711680, 16));

            for(int i = 0; i < oldCount; ++i) {
                releaseSlot(children[i]);
            }
        }

        // Adds one to the reference count, rewrites the stage field with the current stage and
        // clears the top byte. Example: count 3 and stage 2, acquired under stage 5, becomes count
        // 4 and stage 5, after the stage-2 children were released above.
        int updated = BitOps.replaceBits(BitOps.replaceBits(BitOps.addBits(state, 1, 65535, 0), stage, 16711680, 16), 0, -16777216, 24);
        this.slotState[index] = updated;
    }

    public final void releaseSlot(int key) {
        int index = keyIndex(key);
        int state = slotState[index];
        // Children are released for the stage recorded at acquire time, which matches what
        // clearSlot added.
        short stage = (short)BitOps.extractBits(state, 16711680, 16);
        int updated = BitOps.addBits(state, -1, 65535, 0);
        if(BitOps.extractBits(updated, 65535, 0) == 0) {
            int slot = slotIndex(key);
            TileSlot entry = this.entries[slot];
            // The entry is dropped only when both this count and the TileSlot's own count are
            // zero.
            if(entry != null && entry.hasHolder() && entry.getCount() == 0) {
                entry.detach();
                this.entries[slot] = null;
            }
        }

        int[] children = new int[10];
        int count = collectChildren(key, children, stage);

        for(int i = 0; i < count; ++i) {
            releaseSlot(children[i]);
        }

        slotState[index] = updated;
    }

    public static boolean isLoaded(TileSlot slot) {
        return slot != null && slot.isActive();
    }

    public final boolean exchangeSuspended(boolean value) {
        boolean previous = this.suspended;
        this.suspended = value;
        return previous;
    }

    public static boolean hasFlag(int key) {
        // True when the key's sign bit is set; such keys get a stage-dependent amount added to
        // their entry size.
        return BitOps.hasBits(key, -2147483648);
    }

    public final void unloadIdle() {
        // 93 matches the length of entries set in the constructor.
        for(int i = 0; i < 93; ++i) {
            TileSlot entry = this.entries[i];
            if(entry != null && entry.hasHolder() && entry.isActive()) {
                boolean stale = false;
                // Only marked entries whose stage differs from the current language are detached,
                // and the object stays in the array.
                if(entry.isMarked() && entry.getState() != SettingsStore.getLanguage()) {
                    stale = true;
                }

                if(stale) {
                    entry.detach();
                }
            }
        }

    }

    private void updateState() {
        SaveData saveData = Engine.getInstance().getSave();
        SceneManager scenes = Engine.getInstance().getSceneManager();
        byte mode = saveData.mode;
        byte override = scenes.overlayCode;
        // An overlay code other than -1 replaces the current scene before the mode checks.
        if(override != -1) {
            scenes.currentScene = override;
        }

        byte current = scenes.currentScene;
        // Example: with mode 2 and level 5, half is 2 and adjust is 0. If randomInt returns 2,
        // picked is 4 and the offset of 1 gives scene 3. With mode 1 and level 4, adjust is 1 and
        // picked stays even with no offset.
        if(mode != 0 && current == -1) {
            // Pick a random even scene index within the unlocked range.
            boolean modeOne = Engine.getInstance().getSave().mode == 1;
            byte unlocked = Engine.getInstance().getPlayState().level;
            int half = unlocked / 2;
            boolean even = half * 2 == unlocked;
            int adjust = modeOne && even ? 1 : 0;
            byte picked = (byte)(RandomUtil.randomInt(0, half - adjust) * 2);
            int offset = picked != 0 && !modeOne ? 1 : 0;
            Engine.getInstance().getSceneManager().currentScene = (byte)(picked - offset);
            return;
        }

        if(mode == 0) {
            // In mode 0 the scene follows the play state's maxDepth.
            scenes.currentScene = Engine.getInstance().getPlayState().maxDepth;
        }

    }

    public final int getSlotLimit() {
        int limit = 93;
        // Gives a fixed key for each of scenes 0-7 and 93 otherwise; the scene keys are among
        // those that collectChildren maps to one shared child.
        switch(Engine.getInstance().getSceneManager().currentScene) {
            case 0:
                limit = 524304;
                break;
            case 1:
                limit = 557073;
                break;
            case 2:
                limit = 589842;
                break;
            case 3:
                limit = 622611;
                break;
            case 4:
                limit = 655380;
                break;
            case 5:
                limit = 688149;
                break;
            case 6:
                limit = 720918;
                break;
            case 7:
                limit = 753687;
                break;
            default:
                break;
        }

        return limit;
    }

    private int resolveKey() {
        // SceneManager mode 1 picks a scene-derived key, which also runs updateState; any other
        // mode uses a fixed key.
        int key = Engine.getInstance().getSceneManager().mode == 1?computeKey():1835064;
        return key;
    }

    private int computeKey() {
        // updateState runs first so that the scene read below is the updated one.
        this.updateState();
        return keyForScene(Engine.getInstance().getSceneManager().currentScene);
    }

    private int keyForScene(byte scene) {
        int key = 93;
        switch(scene) {
            case 0:
                key = 1572912;
                break;
            case 1:
                key = 1605681;
                break;
            case 2:
                key = 1638450;
                break;
            case 3:
                key = 1671219;
                break;
            case 4:
                key = 1703988;
                break;
            case 5:
                key = 1736757;
                break;
            case 6:
                key = 1769526;
                break;
            case 7:
                key = 1802295;
                break;
            default:
                break;
        }

        return key;
    }

    // Fills the keys the given key depends on and returns how many were written.
    private int collectChildren(int key, int[] children, short stage) {
        int count = 0;
        switch(key) {
            case -2144239526:
            case -2144075685:
            case -2143911844:
                count = 1;
                children[0] = -2144403367;
                break;
            case 65538:
                children[0] = 1900602;
                children[1] = -2144075685;
                count = 3;
                children[2] = 1507374;
                break;
            // Falls through with count already 1, so the two shared keys are appended after the
            // extra child, giving 3.
            case 131076:
                count = 1;
                children[0] = 2588751;
                // falls through
            case 98307:
            case 163845:
            case 196614:
            case 229383:
            case 294921:
            case 2326599:
                children[count++] = 1900602;
                children[count++] = -2144075685;
                break;
            case 262152:
                children[0] = 2654289;
                children[1] = 1900602;
                children[2] = -2144075685;
                count = 4;
                children[3] = 65538;
                break;
            case 360459:
            case 2654289:
                count = 1;
                children[0] = 1900602;
                break;
            case 425997:
                count = 1;
                children[0] = 458766;
                break;
            case 524304:
            case 557073:
            case 589842:
            case 622611:
            case 655380:
            case 688149:
            case 720918:
            case 753687:
            case 1867833:
                count = 1;
                children[0] = 1540143;
                break;
            case 884763:
                count = 1;
                children[0] = 1376298;
                break;
            case 917532:
                children[0] = 1310760;
                count = 2;
                children[1] = 1245222;
                break;
            case 1015839:
                count = 1;
                children[0] = 1343529;
                break;
            case 1081377:
                count = 1;
                children[0] = 1376298;
                break;
            case 1114146:
                children[0] = 1310760;
                count = 2;
                children[1] = 1245222;
                break;
            case 1179684:
                children[0] = 1310760;
                count = 2;
                children[1] = 1376298;
                break;
            case 1212453:
                count = 1;
                children[0] = 1310760;
                break;
            case 1507374:
                // Computed keys call updateState. Collecting the children of these keys can
                // therefore change the current scene, and repeated calls may list different
                // children.
                children[0] = this.computeKey();
                count = 2;
                children[1] = 2064447;
                break;
            case 1540143:
                count = 1;
                children[0] = this.resolveKey();
                break;
            case 1900602:
                children[0] = 2883672;
                count = 2;
                children[1] = -2144403367;
                break;
            case 1933371:
            case 1966140:
            case 1998909:
            case 2031678:
            case 2195523:
            case 2228292:
            case 2359368:
            case 2392137:
            case 2490444:
            case 2523213:
            case 2752596:
            case 2785365:
            case 2818134:
            case 2850903:
                children[0] = 1900602;
                children[1] = -2144239526;
                count = 3;
                children[2] = 360459;
                break;
            // These two keys fall through and yield four children: 2064447 followed by the three
            // shared ones.
            case 2097216:
            case 2129985:
                count = 1;
                children[0] = 2064447;
                // falls through
            case 2064447:
                children[count++] = 1900602;
                children[count++] = -2144075685;
                children[count++] = this.computeKey();
                break;
            // Falls through with count 1, giving five children in total.
            case 2261061:
                count = 1;
                children[0] = 2588751;
                // falls through
            case 2162754:
            case 2293830:
                children[count++] = 1900602;
                children[count++] = -2144239526;
                children[count++] = 360459;
                children[count++] = 2687058;
                break;
            case 2424906:
                children[0] = 1900602;
                children[1] = -2144075685;
                children[2] = 1474605;
                children[3] = 2097216;
                children[4] = 2129985;
                children[5] = 2064447;
                children[6] = 1507374;
                children[7] = 2457675;
                // The largest list, 9 keys, still fits the 10-element arrays that every caller
                // passes.
                count = 9;
                children[8] = 65538;
                break;
            case 2555982:
                children[0] = 2654289;
                children[1] = 1900602;
                children[2] = -2144239526;
                count = 4;
                children[3] = 360459;
                break;
            case 2588751:
                count = 1;
                children[0] = 2883672;
                break;
            case 2621520:
                children[0] = 1900602;
                count = 2;
                children[1] = -2143911844;
                break;
            case 2687058:
                count = 1;
                children[0] = 360459;
                break;
            case 2883672:
                count = 1;
                children[0] = defaultKey();
                break;
            default:
                break;
        }

        return count;
    }

    private void releaseEntry(TileSlot slot) {
        // The stage is read before the decrement so that children are released for the stage the
        // entry was stored with.
        short stage = slot.getState();
        slot.decrement();
        int count = slot.getCount();
        int kind = slot.kind;
        // With no cache references left, the entry is detached and its array slot emptied. The
        // next block needs hasRefs to be true, so it never sees the nulled slot.
        if(count == 0 && !hasRefs(kind)) {
            slot.detach();
            int index = slotIndex(kind);
            this.entries[index] = null;
            slot = null;
        }

        if(count == 0 && hasRefs(kind)) {
            boolean stale = false;
            if(slot.isMarked() && stage != SettingsStore.getLanguage()) {
                stale = true;
            }

            if(stale) {
                slot.detach();
            }
        }

        int[] children = new int[10];
        int childCount = collectChildren(kind, children, stage);

        for(int i = 0; i < childCount; ++i) {
            // Children are released through the engine's asset object, looked up by their current
            // entries.
            release(entryAt(children[i]));
        }

    }

    private static int defaultKey() {
        return 491535;
    }

    private TileSlot load(int key, short stage, int flags) {
        int[] children = new int[10];
        // Children are loaded depth first, before this entry is stored, so each child's holder
        // exists when it is wired into the new record.
        int count = collectChildren(key, children, stage);
        TileSlot slot = entryAt(key);
        // An entry that already holds data is reused: its record is not rebuilt, and only its
        // count and mark change.
        boolean existing = slot != null && slot.hasHolder();
        DataReader record;
        if(!existing) {
            record = this.loader.createRecord(getEntrySize(key, stage));
            record.setChildCount(count);
        } else {
            record = slot.holder;
        }

        int marked = 0;
        for(int i = 0; i < count; ++i) {
            TileSlot child = this.load(children[i], stage, flags);
            if(!existing) {
                record.setChild(i, child.holder);
            }

            // An entry is marked if any child is marked, so marks spread up to the parents.
            if(child.isMarked()) {
                ++marked;
            }
        }

        // Records that are neither done nor busy are closed, with the suspended flag passed along.
        if(!record.isDone() && !record.isBusy()) {
            record.close(this.suspended);
        }

        if(!existing) {
            slot = this.store(record, key, stage, flags);
        }

        // Every load adds one to the TileSlot count, reused entries included, and releaseEntry
        // takes it away again.
        slot.increment();
        if(marked > 0) {
            slot.mark();
        }

        return slot;
    }

    private int getEntrySize(int key, short stage) {
        // The size comes from bits 15-29 of the key (mask 0x3FFF8000, shifted by 15); for example,
        // those bits holding 3 give a size of 3.
        int size = BitOps.extractBits(key, 1073709056, 15);
        int extra = 0;
        if(hasFlag(key)) {
            // Flagged keys add the menu's index for the stage.
            extra = Engine.getInstance().getMenu().indexOf(stage);
        }

        return size + extra;
    }

    private TileSlot store(DataReader record, int key, short stage, int flags) {
        int index = slotIndex(key);
        TileSlot slot = this.entries[index];
        // Reuses any TileSlot already at the index, so keys that share their low 15 bits share one
        // object.
        if(slot == null) {
            slot = new TileSlot();
            this.entries[index] = slot;
        }

        slot.attach(record, key, stage);
        return slot;
    }

    private TileSlot entryAt(int key) {
        return this.entries[slotIndex(key)];
    }

    private boolean hasRefs(int key) {
        return refCount(key) > 0?true:false;
    }

    private int refCount(int key) {
        return BitOps.extractBits(this.slotState[keyIndex(key)], 65535, 0);
    }

    private static int slotIndex(int key) {
        // Both index helpers keep the low 15 bits, so entries and slotState use the same index for
        // a key, which must be below 93.
        return BitOps.extractBits(key, 32767, 0);
    }

    private static int keyIndex(int key) {
        return BitOps.extractBits(key, 32767, 0);
    }

    public ObjectCache() {
        this.entries = new TileSlot[93];
        this.slotState = new int[93];
    }
}
