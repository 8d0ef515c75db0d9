/**
 * Player variant (kind 5, game type 10) that adds a tone tracker and two timed slot animations, 7
 * and 16. load reads the line goal and the selected index from a six-int record chosen by variant.
 * attach binds the tracker and the pending item as sprites and allocates render slot 7, and
 * onAfterLoad builds the tracker table from the selected index. Each update moves the tracker
 * forward, shows slot 16 once the tracker finishes in phase 6, and removes slots whose animation
 * has ended. syncMask redraws the board rows whose bits changed since lastMask and shows slot 7.
 * isBusy stays true while either slot is visible or the tracker is active.
 */
public final class PlayerPanel extends TetrisPlayer {
    
    public int selectedIndex;
    public int lastMask;
    public ToneTimer tracker;
    public SpriteGroup2 pendingItem;

    public PlayerPanel() {
        // Stays -1 until load reads the value from the record.
        this.selectedIndex = -1;
        this.themeId = 1114146;
        this.spawnMode = 2;
        this.tracker = new ToneTimer();
    }

    public final void dispose() {
        if (this.tileRenderer != null) {
            this.tileRenderer.releaseSlot((byte)7);
        }
        if (this.pendingItem != null) {
            this.pendingItem.setParent((SpriteGroup2)null);
            this.pendingItem = null;
        }
        if (this.slotTable.isVisible((byte)16)) {
            this.slotTable.destroySlot((byte)16);
        }
        this.tracker.release();
        super.dispose();
    }

    public final byte getKind() {
        return (byte)5;
    }

    public final void onReset() {
        this.tracker.clearTable();
        super.onReset();
    }

    public final void update(int holdFactor, int dropFactor) {
        byte phase = this.GetState();
        // The tracker does not move while the phase is 2.
        if (phase != 2) {
            this.tracker.advance(dropFactor);
        }
        // The pause is set inside this check, so the branch runs once; after that, updates see
        // paused and skip it.
        if (phase == 6 && this.tracker.finished && !this.tracker.paused) {
            this.tracker.pause();
            this.slotTable.showSlotFully((byte)16);
        }
        // When slot 7 ends, its table slot is destroyed and its render slot flushed in the same
        // step.
        if (this.slotTable.isFinished((byte)7)) {
            this.slotTable.destroySlot((byte)7);
            this.tileRenderer.flushSlot((byte)7);
        }
        if (this.slotTable.isFinished((byte)16)) {
            this.slotTable.destroySlot((byte)16);
        }
        super.update(holdFactor, dropFactor);
    }

    public final int GetGameType() {
        return 10;
    }

    public final int getTitleId() {
        return 74;
    }

    public final int getHintId() {
        return 75;
    }

    public final int getLabelId() {
        return 76;
    }

    public final boolean CanCS() {
        return this.tracker.finished;
    }

    public final boolean isPaused() {
        return true;
    }

    public final void onEnter() {
        super.onEnter();
    }

    public final void onStart() {
        // With lastMask cleared, the next sync treats every set bit as a change.
        this.lastMask = 0;
        super.onStart();
    }

    public final void onScored() {
        // Only a finished tracker has its position wrapped.
        if (this.tracker.finished) {
            this.tracker.wrapPosition();
        }
    }

    public final void onExit() {
        this.syncMask();
        super.onExit();
    }

    public final void onStarted() {
        super.onStarted();
        this.tracker.update();
    }

    public final void onRefresh() {
        // syncMask returns true only when no bit changed, so the superclass refresh runs only
        // then.
        if (this.syncMask()) {
            super.onRefresh();
        }
    }

    public final void onAfterLoad() {
        super.onAfterLoad();
        this.tracker.buildTable(this.selectedIndex);
    }

    public final void load() {
        super.load();
        DataReader root = this.resource.holder;
        
        this.setRecordSize(6);
        // Records hold six ints per variant, starting at entry 4: variant 2 reads its line goal
        // from entry 16 and its selected index from entry 17.
        this.lineGoal = root.getInt(4 + 6 * this.variant);
        this.selectedIndex = root.getInt(5 + 6 * this.variant);
        
        this.slotTable.register(root, (byte)16, 32);
        this.pendingItem = SpriteGroup2.fromObject(root.get(34));
        this.tracker.init();
    }

    public final void attach(BattleScreen screen) {
        super.attach(screen);
        this.sprites.bindSprite(this.tracker.adsrController, (byte)0);
        this.tileRenderer.allocSlot((byte)7, 200, 200);
        this.sprites.bindSprite(this.pendingItem, (byte)8);
        // Clearing lastMask makes the following sync redraw every row whose bit is set.
        this.lastMask = 0;
        this.syncMask();
    }

    public final boolean isBusy() {
        if (!this.slotTable.isVisible((byte)16) && !this.slotTable.isVisible((byte)7) && !this.tracker.isActive() && !super.isBusy()) {
            return false;
        }
        return true;
    }

    private boolean syncMask() {
        int currentMask = this.board.buildMask();
        // XOR keeps only the bits that differ: a previous 0b0110 and a current 0b0011 give 0b0101.
        int changeMask = currentMask ^ this.lastMask;
        this.lastMask = currentMask;

        if (changeMask != 0) {
            // Rows from board.topRow up to 39 are checked, and each row whose bit is set in the
            // change mask is redrawn.
            for (int row = this.board.topRow; row < 40; row++) {
                if (Board.checkBit(changeMask, row)) {
                    this.tileRenderer.renderRow(row, this.board);
                }
            }
            this.slotTable.showSlotFully((byte)7);
        }

        return changeMask == 0 ? true : false;
    }
}
