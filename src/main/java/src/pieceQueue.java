/**
 * Timed screen that shows the play state's entries through a scene builder and list, and for each
 * chosen entry adds a widget to tile renderer slot 10. acquireHandle fetches the cached tile and a
 * builder, onInit takes the sprite group and list from the tile's data, begin fills the builder
 * and creates the widgets, and onRunning reveals them. onReset and dispose hide the group and free
 * slot 10 again.
 */
public final class pieceQueue extends TimedAction {

    public final void dispose()
    {
        clearTiles();
        if(group != null)
        {
            group.setParent((SpriteGroup2) null);
            group = null;
        }
        if(builder != null)
        {
            builder.release();
            builder = null;
        }
        if(tile != null)
            ObjectCache.release(tile);
        super.dispose();
    }
    
    /**
     * Busy only while the tile exists and is active and the base action is also busy.
     */
    public final boolean isBusy()
    {
        if(tile == null || !tile.isActive() || !super.isBusy())
            return false;
        else
            return true;
    }
    
    /**
     * Frees slot 10 only while the controller shows it, which onRunning does only when at least
     * one entry is chosen.
     */
    private void clearTiles()
    {
        if(controller.isVisible((byte)10))
        {
            TileRenderer tilerenderer = world.tileRenderer;
            if(tilerenderer != null)
            {
                tilerenderer.flushSlot((byte)10);
                tilerenderer.releaseSlot((byte)10);
            }
            for(int i = 0; i < count; i++)
                widgets[i] = null;

            widgets = null;
        }
    }
    
    public final void onStart()
    {
        super.onStart();
        group.setParent(target);
    }
    
    public pieceQueue(BattleScreen ldw, ViewHolder lbc, ViewHolder lbc1)
    {
        super(ldw, lbc, lbc1);
        // slotOffset and startValue are set after the base constructor has run, replacing whatever
        // it set.
        slotOffset = 1;
        startValue = 0;
    }
    
    /**
     * Reads tile, builder, list and group, so acquireHandle and onInit must have run first.
     */
    public final void begin(boolean flag)
    {
        PlayState les = Engine.getInstance().getPlayState();
        DataReader reader = tile.holder;
        int wobbleCount = les.total;
        SpriteGroup2 wobbleGroup = SpriteGroup2.fromObject(reader.get(2));
        builder.build(wobbleGroup, (short)wobbleCount, (byte)0, (byte)2, (byte)0, list);
        TileRenderer tilerenderer = world.tileRenderer;
        short fillCoords[] = null;
        int index = 0;
        // The number of chosen entries sizes both the widget array and the slot 10 allocation.
        count = les.countChosen();
        if(count > 0)
        {
            fillCoords = Interpolator.toShortArray(reader.get(3));
            tilerenderer.allocSlot((byte)10, 1400, count);
            widgets = new Widget[count];
            for(int j = 0; j < widgets.length; j++)
                widgets[j] = null;

        }
        for(int i = 0; i < wobbleCount; i++)
        {
            int hidden = les.slotAt(i);
            builder.setDetail(i, hidden);
            int value = les.getSlot(i);
            builder.setLabel(i, value); // the mode's title: a TEXT layout (build mode 0) has no value label (setValue: IMAGE only)
            boolean blocked = les.isChosen(i);
            builder.setChecked(i, blocked);
            // index moves only for chosen entries, so widgets are filled in the order of the
            // chosen entries.
            if(blocked)
            {
                widgets[index] = new Widget();
                TileRenderer.bindVirtual(widgets[index], builder.imageAt(i), fillCoords, 5);
                tilerenderer.scheduleVirtual(widgets[index], (byte)10, 0, 1400);
                index++;
            }
        }

        // The lower button gets description text 3 and command 5; the upper gets a looked-up text
        // and command 3.
        originB.setText(TextUtil.getDescText(3));
        originB.setCommand(5);
        originA.setText(TextUtil.lookupText(2, -2144403367));
        originA.setCommand(3);
        super.begin(flag);
    }
    
    public final void onRunning()
    {
        list.refresh();
        group.setVisible(true);
        // Slot 10 is shown only when widgets exist, which also gates clearTiles.
        if(count > 0)
            controller.showSlotFully((byte)10);
        super.onRunning();
    }
    
    public final void onInit()
    {
        super.onInit();
        DataReader reader = tile.holder;
        group = SpriteGroup2.fromObject(reader.get(0));
        list = ListComponent.cast3(reader.get(1));
        builder.loadResources();
    }
    
    public final void onReset()
    {
        super.onReset();
        // Hides the group and frees the tiles so the next begin starts from an empty slot.
        group.setVisible(false);
        clearTiles();
    }
    
    public final void acquireHandle()
    {
        super.acquireHandle();
        // The tile comes from ObjectCache and is returned to it in dispose.
        tile = ObjectCache.acquire(0x40008);
        builder = new SceneBuilder();
        builder.loadFrame();
    }
    
    public final void onUpdate()
    {
    }
    
    public ListComponent list;
    public TileSlot tile;
    public SceneBuilder builder;
    public int count;
    public Widget widgets[] = null;
    public SpriteGroup2 group;
}
