public final class pieceQueue extends TimedAction {

    public final void destroy()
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
        super.destroy();
    }
    
    public final boolean isReady()
    {
        if(tile == null || !tile.isActive() || !super.isReady())
            return false;
        else
            return true;
    }
    
    private void clearTiles()
    {
        if(Overlay.isShown((byte)10))
        {
            TileRenderer tilerenderer = RenderState.tileRenderer;
            if(tilerenderer != null)
            {
                tilerenderer.clearLayer((byte)10);
                tilerenderer.removeLayer((byte)10);
            }
            for(int i = 0; i < count; i++)
                widgets[i] = null;

            widgets = null;
        }
    }
    
    public final void attach()
    {
        super.attach();
        group.attachTo(root);
    }
    
    public pieceQueue(BattleScreen ldw, ScreenState lbc, ScreenState lbc1)
    {
        super(ldw, lbc, lbc1);
        style = 1;
        selectedIndex = 0;
    }
    
    public final void open(boolean flag)
    {
        LevelInfo les = Engine.getApp().getLevelInfo();
        DataReader reader = tile.reader;
        int wobbleCount = les.size;
        SpriteGroup2 wobbleGroup = SpriteGroup2.fromObject(reader.get(2));
        builder.init(wobbleGroup, (short)wobbleCount, (byte)0, (byte)2, (byte)0, list);
        TileRenderer tilerenderer = RenderState.tileRenderer;
        short fillCoords[] = null;
        int index = 0;
        count = les.countBlocked();
        if(count > 0)
        {
            fillCoords = Interpolator.toShortArray(reader.get(3));
            tilerenderer.createLayer((byte)10, 1400, count);
            widgets = new Widget[count];
            for(int j = 0; j < widgets.length; j++)
                widgets[j] = null;

        }
        for(int i = 0; i < wobbleCount; i++)
        {
            int hidden = les.getState(i);
            builder.setState(i, hidden);
            int value = les.getValue(i);
            builder.setValue(i, value);
            boolean blocked = les.isBlocked(i);
            builder.setBlocked(i, blocked);
            if(blocked)
            {
                widgets[index] = new Widget();
                TileRenderer.setup(widgets[index], builder.getItem(i), fillCoords, 5);
                tilerenderer.add(widgets[index], (byte)10, 0, 1400);
                index++;
            }
        }

        titleLabel.setText(TextUtil.getDescText(3));
        titleLabel.setAlign(5);
        subtitleLabel.setText(TextUtil.getText(2, -2144403367));
        subtitleLabel.setAlign(3);
        super.open(flag);
    }
    
    public final void onShow()
    {
        list.rewind();
        group.setVisible(true);
        if(count > 0)
            Overlay.show((byte)10);
        super.onShow();
    }
    
    public final void onLoad()
    {
        super.onLoad();
        DataReader reader = tile.reader;
        group = SpriteGroup2.fromObject(reader.get(0));
        list = ListComponent.create(reader.get(1));
        builder.refresh();
    }
    
    public final void onHide()
    {
        super.onHide();
        group.setVisible(false);
        clearTiles();
    }
    
    public final void onCreate()
    {
        super.onCreate();
        tile = ObjectCache.acquire(0x40008);
        builder = new SceneBuilder();
        builder.prepare();
    }
    
    public final void onUpdate()
    {
        builder.update();
        super.onUpdate();
    }
    
    public ListComponent list;
    public TileSlot tile;
    public SceneBuilder builder;
    public int count;
    public Widget widgets[] = null;
    public SpriteGroup2 group;
}
