/**
 * Turns list selections into one-shot commands. After the base setFlag, ids 14, 16 and 15 run
 * castAll, endTurn or castRow and then clear the flag at once, while other ids stay flagged.
 * castAll acts only when the current entity has id 32 and a player: it drains the play state,
 * requests a lock and moves the player to state 10. castRow acts only on entity id 12. For each of
 * 8 rows it tries columns from 0 upward until the play state has that row's bit, then sends key
 * 27.
 */
public final class CommandScreen extends IntList
{
    public final void setFlag(int index)
    {
        super.setFlag(index);

        switch (this.id)
        {
            case 14:
                this.castAll();
                this.clearFlag();
                break;

            case 16:
                this.endTurn();
                this.clearFlag();
                break;

            case 15:
                this.castRow();
                this.clearFlag();
                break;
        }
    }

    private void runDrain()
    {
        PlayState play_state = Engine.getInstance().getPlayState();

        // Each pass marks the state current and adds slot 0, stopping once the play state is last
        // or finished.
        while (!play_state.isLast() && !play_state.isFinished())
        {
            play_state.setCurrent(true);
            play_state.addSlot(0);
        }
    }

    private void finishTurn()
    {
        PlayState play_state = Engine.getInstance().getPlayState();

        // Adds slot 2 until the state is finished, so play_state.finishTurn always runs on a
        // finished state.
        while (!play_state.isFinished())
            play_state.addSlot(2);

        play_state.finishTurn();
    }

    private void castAll()
    {
        GameLevel2 level = Engine.getInstance().getEvents().state.currentEntity();

        if ((level != null) && (level.id == 32))
        {
            TetrisPlayer player = ((BattleScreen)level).player;

            if (player != null)
            {
                this.runDrain();
                Engine.getInstance().getPlayState().setCurrent(true);
                player.RequestLock();
                player.ChangeState((byte)10);
            }
        }
    }

    private void castRow()
    {
        GameLevel2 level = Engine.getInstance().getEvents().state.currentEntity();

        if ((level != null) && (level.id == 12))
        {
            PlayState play_state = Engine.getInstance().getPlayState();
            int col = 0;

            for (int row = 0; row < 8; row++)
            {
                while (true)
                {
                    ((SpellScreen)level).selectSpell(row, col);
                    this.finishTurn();

                    // A row ends at the first column whose finished turn sets that row's bit, and
                    // the column restarts at 0 for the next row.
                    if (play_state.hasBit((byte)row))
                        break;

                    col++;
                }

                col = 0;
            }

            Engine.getInstance().getEvents().handleKey(27);
        }
    }

    private static void endTurn()
    {
        (Engine.getInstance().getPlayState()).setCurrent(true);
    }
}
