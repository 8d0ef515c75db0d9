public final class PlayerPanel extends TetrisPlayer {
    
    public int selectedIndex;
    public int lastMask;
    public ToneTimer tracker;
    public SpriteGroup2 pendingItem;

    public PlayerPanel() {
        this.selectedIndex = -1;
        this.themeId = 1114146;
        this.spawnMode = 2;
        this.tracker = new ToneTimer();
    }

    public final void dispose() {
        if (this.effects != null) {
            this.effects.stop((byte)7);
        }
        if (this.pendingItem != null) {
            this.pendingItem.setTarget(null);
            this.pendingItem = null;
        }
        if (this.input.isQueued((byte)16)) {
            this.input.consume((byte)16);
        }
        this.tracker.release();
        super.dispose();
    }

    public final byte getType() {
        return (byte)5;
    }

    public final void resetState() {
        this.tracker.clearTable();
        super.resetState();
    }

    public final void update(int holdFactor, int dropFactor) {
        byte phase = this.getPhase();
        if (phase != 2) {
            this.tracker.advance(dropFactor);
        }
        if (phase == 6 && this.tracker.done && !this.tracker.paused) {
            this.tracker.pause();
            this.input.request((byte)16);
        }
        if (this.input.isSet((byte)7)) {
            this.input.clear((byte)7);
            this.effects.trigger((byte)7);
        }
        if (this.input.isSet((byte)16)) {
            this.input.clear((byte)16);
        }
        super.update(holdFactor, dropFactor);
    }

    public final int getStartFrame() {
        return 10;
    }

    public final int getEndFrame() {
        return 74;
    }

    public final int getHoldFrame() {
        return 75;
    }

    public final int getRestFrame() {
        return 76;
    }

    public final boolean isDone() {
        return this.tracker.done;
    }

    public final boolean isPausable() {
        return true;
    }

    public final void onEnter() {
        super.onEnter();
    }

    public final void onStart() {
        this.lastMask = 0;
        super.onStart();
    }

    public final void onFinish() {
        if (this.tracker.done) {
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
        DataReader root = this.resource.reader;
        
        this.setStride(6);
        this.firstSlot = root.readInt(4 + 6 * this.recordStride);
        this.selectedIndex = root.readInt(5 + 6 * this.recordStride);
        
        this.input.load(root, (byte)16, 32);
        this.pendingItem = SpriteGroup2.fromObject(root.getObject(34));
        this.tracker.init();
    }

    public final void onMessage(BattleScreen screen) {
        super.onMessage(screen);
        this.soundPlayer.play(this.tracker.pending, (byte)0);
        this.effects.start((byte)7, 200, 200);
        this.soundPlayer.play(this.pendingItem, (byte)8);
        this.lastMask = 0;
        this.syncMask();
    }

    public final boolean canExit() {
        if (!this.input.hasFlag((byte)16) && !this.input.hasFlag((byte)7) && !this.tracker.isActive() && !super.canExit()) {
            return false;
        }
        return true;
    }

    private boolean syncMask() {
        int currentMask = this.board.buildMask();
        int changeMask = currentMask ^ this.lastMask;
        this.lastMask = currentMask;

        if (changeMask != 0) {
            for (int row = this.board.topRow; row < 40; row++) {
                if (Board.checkBit(changeMask, row)) {
                    this.effects.mark(row, this.board);
                }
            }
            this.input.request((byte)7);
        }

        return changeMask == 0 ? true : false;
    }
}
