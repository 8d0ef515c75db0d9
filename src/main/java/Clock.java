/**
 * Keeps two SaveableGroup record sets, each with three streams, and uses secondary as the working
 * group for every load and store. commit syncs both groups and keeps the one with the higher
 * version as secondary, giving it the other group's storage. It then reads all three streams into
 * the engine, and primary is null afterwards. stop fills the streams from the engine and syncs the
 * working group. Slot numbers 0, 1 and 2 map to the same stream index and engine component in
 * loadSlot and storeSlot.
 */
public final class Clock
{
    public final DataStream getRecord(int idx)
    {
        return this.secondary.getItem(idx);
    }

    public Clock()
    {
        ByteString file_name = new ByteString(ByteStrings.stringToBytes("a"));
        // Both groups share the base name and differ only by the appended 1 or 2, and each gets
        // its own array from createStreams.
        this.secondary = new SaveableGroup(file_name.plus(new ByteString(1)), createStreams(), 3);
        this.primary = new SaveableGroup(file_name.plus(new ByteString(2)), createStreams(), 3);
    }

    public final void reset()
    {
        this.secondary.resetFlags();
    }

    private DataStream[] createStreams()
    {
        // The index is the slot number used by loadSlot and storeSlot, so stream 0 holds settings,
        // stream 1 play state and stream 2 save data.
        DataStream[] array = new DataStream[3];
        array[1] = new DataStream(180);
        array[2] = new DataStream(10);
        array[0] = new DataStream(18);
        return array;
    }

    private void swapGroups()
    {
        // A tie keeps the current secondary. In both branches the winner takes the loser's
        // storage, and primary ends up null.
        if (this.primary.version > this.secondary.version)
        {
            this.primary.setStorage(this.secondary.storage);
            this.secondary = null;
            this.secondary = this.primary;
            this.primary = null;
        }
        else
        {
            this.secondary.setStorage(this.primary.storage);
            this.primary = null;
        }
    }

    public final int commit()
    {
        // Both groups sync with 0 before swapGroups compares their versions, and loadAll then
        // reads the survivor's streams into the engine. The returned 3 equals the stream count.
        this.secondary.sync(0);
        this.primary.sync(0);
        this.swapGroups();
        this.loadAll();
        return 3;
    }

    public final boolean trySync()
    {
        return this.secondary.sync(1);
    }

    public final void loadSlot(int slot)
    {
        SaveableGroup store = this.secondary;
        Engine engine = Engine.getInstance();

        // Slot numbers outside 0 to 2 match no case and do nothing.
        switch (slot)
        {
            case 0:
                engine.getSettings().readSettings(store.getItem(0));
                break;

            case 1:
                engine.getPlayState().readState(store.getItem(1));
                break;

            case 2:
                engine.getSave().readFrom(store.getItem(2));
                break;
        }
    }

    public final void loadAll()
    {
        for (int i = 0; i < 3; i++)
            this.loadSlot(i);
    }

    private void storeSlot(int slot)
    {
        SaveableGroup store = this.secondary;
        Engine engine = Engine.getInstance();

        switch (slot)
        {
            case 0:
                engine.getSettings().writeSettings(store.getItem(0));
                break;

            case 1:
                engine.getPlayState().writeState(store.getItem(1));
                break;

            case 2:
                engine.getSave().writeTo(store.getItem(2));
                break;
        }
    }

    private void storeAll()
    {
        for (int i = 0; i < 3; i++)
            this.storeSlot(i);
    }

    // Stores the settings, play state and save data into their streams and writes them to the record store
    public final void stop()
    {
        // The streams must be filled before the sync that writes them out.
        this.storeAll();
        this.trySync();
    }

    public SaveableGroup secondary;
    public SaveableGroup primary;
}
