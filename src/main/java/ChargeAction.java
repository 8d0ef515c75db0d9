public final class ChargeAction extends ActorState
{
    public ChargeAction(TetrisPlayer playerObj, Board _board)
    {
        super(playerObj, _board);
    }

    public final byte getType()
    {
        return 6;
    }

    public final void update(int elapsed, int dt)
    {
        SlotTable3 table = Engine.getInstance().getSlotTable();
        TetrisPlayer p = this.owner;

        // In base mode with cleared lines, the first update flags full rows, applies the lines and
        // shows effect slot 6. Later updates wait until slot 6 has finished or is gone, then
        // switch to state 7.
        if (p.BaseMode() && (p.linesCleared > 0))
        {
            if (this.charging)
            {
                if (!table.hasSlot((byte)6))
                    this.setState((byte)7);
                else if (table.isFinished((byte)6))
                {
                    table.destroySlot((byte)6);
                    this.setState((byte)7);
                }
            }
            else
            {
                this.context.flagFullRows();
                p.ApplyLines();
                table.showSlotFully((byte)6);
                this.charging = true;
                p.onLinesCleared();
            }
        }
        else if (!p.isAnimating())
            this.setState((byte)7);

        // This block runs even when setState above has already left the state, so every entry gets
        // one evaluation and one hint.
        if (!this.initialized)
        {
            p.EvaluateClear();
            p.parent.showHint(p.clearType); // the clear's name (t-spin, tetris, back-to-back) in the hint box
            p.parent.refreshTitle();
            this.initialized = true;
        }

        super.update(elapsed, dt);
    }

    // update() runs on after it changes the state (setState is at once), so its evaluation block can set initialized
    // again after onExit: each new piece's clear is evaluated afresh (else a clear is evaluated with 0 lines, no hint)
    public final void onEnter()
    {
        this.initialized = false;
    }

    public final void onExit()
    {
        TetrisPlayer p = this.owner;

        this.charging = false;
        this.initialized = false;

        // Releases slot 6 when the state is left before the effect finished and destroyed it.
        if ((Engine.getInstance().getSlotTable()).hasSlot((byte)6))
            this.owner.ReleaseEffect((byte)6);

        // Rows are removed only on exit, so the flagged rows stay on the board while the charge
        // effect plays.
        if (p.BaseMode() && (p.linesCleared > 0))
            this.context.clearRows();

        p.tSpinPending = false;
        p.onScored();
    }

    public boolean initialized = false;
    public boolean charging = false;
}
