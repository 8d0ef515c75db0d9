/**
 * A level scene whose event check also accepts -43 and -44, and whose scene notification does
 * nothing.
 */
public final class SoftKeyMenu extends LevelScene
{

    public final void notifyScene()
    {
    }

    public final boolean isUnlocked(int event)
    {
        // Runs for every event; for -43 and -44 its result is then replaced by the -65 check.
        boolean handled = super.isUnlocked(event);
        // events -43 and -44 are handled like -65
        if(event == -43 || event == -44)
            handled = super.isUnlocked(-65);
        return handled;
    }

    public SoftKeyMenu(int id, int key, int firstCommand, int secondCommand, int slot)
    {
        super(id, key, firstCommand, secondCommand, slot);
    }
}
