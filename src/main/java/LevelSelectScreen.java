public final class LevelSelectScreen extends MenuScreen2
{

    public LevelSelectScreen(int type, int layout)
    {
        super(type, layout);
    }

    private int findIndexOf(int level)
    {
        int count = IndexedShortList.size();
        for(int i = 0; i < count; i++)
            if(level == keyToIndex(owner.itemAt(i).flags))
                return i;

        return 0;
    }

    public final void dispose()
    {
        if(screenType == 18)
        {
            nextPanel.setParent((SpriteGroup2)null);
            nextPanel = null;
            statsPanel.release();
            statsPanel = null;
            owner.setParent(root);
            owner.invalidate();
            playfield.setParent(root);
            playfield.invalidate();
            playfield = null;
        }
        Engine.getInstance().getInput().flush();
        Engine.getInstance().getInput().reset();
        super.dispose();
    }

    private static int keyToIndex(int k)
    {
        switch(k)
        {
        case -79:
            return 19;

        case -78:
            return 14;

        case -77:
            return 11;

        case -75:
            return 12;

        case -73:
            return 9;
        }
        return 1;
    }

    public final void load()
    {
        super.load();
        if(screenType == 18)
        {
            playfield = (SavedDataScreen)root.childAt(0);
            playfield.setParent((SpriteGroup2)null);
            SpriteGroup2.readFrom(resources.get(24)).setParent(root);
            nextPanel = SpriteGroup2.readFrom(resources.get(25));
            nextPanel.setParent(root);
            SpriteFrames frames = SpriteFrames.load(resources.get(26));
            statsPanel = new BorderPainter(nextPanel, frames);
            owner.setBounds((short)2, (short)12, (short)212, (short)227);
            Cell wallpaper = (SpriteGroup2)owner.childAt(1);
            wallpaper.setPosition(wallpaper.x, (short)0);
            owner.setParent(nextPanel);
        }
    }

    public final boolean dispatch(Cell itemGroup, int item, int keyCode)
    {
        boolean handled = super.dispatch(itemGroup, item, keyCode);
        if(!handled && item == -128 && (itemGroup instanceof ToggleSlot) && keyCode == 1)
        {
            int level = keyToIndex(((ToggleSlot)itemGroup).flags);
            selectLevel(level);
            handled = true;
        }
        return handled;
    }

    private void selectLevel(int level)
    {
        int id = 4 + 3 * findIndexOf(level);
        ByteString name = ByteString.readFrom(resources.get(id));
        Dispatcher.showText(name);
        id += screenType != 8 ? 1 : 2;
        ByteString title = ByteString.readFrom(resources.get(id));
        titleBar.setText(title);
    }

    public final void show()
    {
        super.show();
        level = SettingsStore.getBestStage();
        level = findIndexOf(level);
        ListLayout.layoutColumns(owner, 0, level);
        if(screenType == 18)
        {
            titleBar.setStyle(-53);
            IconSet icons = IconSet.fromResource(resources.get(27));
            Dispatcher.getIconSlot().setIcons(icons);
            titleBar.getIconSlot().setIcons(icons);
        } else
        {
            titleBar.setStyle(-52);
        }
    }

    public final boolean isUnlocked(int event)
    {
        boolean handled = super.isUnlocked(event);
        if(!handled && event <= -73 && event >= -94)
        {
            short level = (short)keyToIndex(event);
            SettingsStore.setLastStage(level);
            SettingsStore.setCurrentStage(level);
            handled = super.isUnlocked(-65);
        }
        return handled;
    }

    public SavedDataScreen playfield;
    public SpriteGroup2 nextPanel;
    public BorderPainter statsPanel;
}
