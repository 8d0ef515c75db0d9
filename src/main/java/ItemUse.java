/**
 * setFlag treats its argument as a menu table index, stores that value as the language and sends
 * key -61; indices of 5 or more are ignored.
 */
public final class ItemUse extends IntList
{
    public final void setFlag(int i)
    {
        Engine engine = Engine.getInstance();
        if (i < IndexedShortList.size())
        {
            short val = engine.getMenu().valueAt(i);
            SettingsStore.setLanguage(val);
            engine.getEvents().handleKey(-61);
        }
        return;
    }

    public final void clearFlag()
    {
    }
}
