public final class Clock
{
    public final DataStream getRecord(int idx)
    {
        return this.secondary.getItem(idx);
    }

    public Clock()
    {
        ByteString file_name = new ByteString(GameApp.getInstance().resolveName(TextTable.asciiBytes("a")));
        this.secondary = new SaveableGroup(file_name.plus(new ByteString(1)), createStreams(), 3);
        this.primary = new SaveableGroup(file_name.plus(new ByteString(2)), createStreams(), 3);
    }

    public final void reset()
    {
        this.secondary.resetFlags();
    }

    private DataStream[] createStreams()
    {
        DataStream[] array = new DataStream[3];
        array[1] = new DataStream(180);
        array[2] = new DataStream(10);
        array[0] = new DataStream(18);
        return array;
    }

    private void swapGroups()
    {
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
        this.secondary.sync(0);
        this.primary.sync(0);
        this.swapGroups();
        this.storeAll();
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

        switch (slot)
        {
            case 0:
                engine.getOptions().load(store.getItem(0));
                break;

            case 1:
                engine.getPlayState().load(store.getItem(1));
                break;

            case 2:
                engine.getRecords().load(store.getItem(2));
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
                engine.getOptions().save(store.getItem(0));
                break;

            case 1:
                engine.getPlayState().save(store.getItem(1));
                break;

            case 2:
                engine.getRecords().save(store.getItem(2));
                break;
        }
    }

    private void storeAll()
    {
        for (int i = 0; i < 3; i++)
            this.storeSlot(i);
    }

    public SaveableGroup secondary;
    public SaveableGroup primary;
}
