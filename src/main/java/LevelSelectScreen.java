/**
 * A menu screen whose list items carry key codes that keyToIndex maps to indices; choosing one
 * stores it through SettingsStore or shows its texts. For id 18, load rearranges the scene,
 * detaching the playfield, adding two panels and moving the item list under the second, and
 * dispose reverses that before releasing engine resources. show selects the item matching the
 * stored language, and selectLevel picks texts from data by that item's position.
 */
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

        // Falls back to the first item when no item's mapped key matches.
        return 0;
    }

    public final void dispose()
    {
        if(id == 18)
        {
            nextPanel.setParent((SpriteGroup2)null);
            nextPanel = null;
            statsPanel.release();
            statsPanel = null;
            owner.setParent(sceneRef);
            owner.invalidate();
            playfield.setParent(sceneRef);
            playfield.invalidate();
            playfield = null;
        }
        Engine.getInstance().releaseAll();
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
        // Any other key, including unlisted codes between -94 and -73, maps to 1.
        return 1;
    }

    public final void load()
    {
        super.load();
        if(id == 18)
        {
            playfield = (SavedDataScreen)sceneRef.childAt(0);
            playfield.setParent((SpriteGroup2)null);
            SpriteGroup2.fromObject(data.get(24)).setParent(sceneRef);
            nextPanel = SpriteGroup2.fromObject(data.get(25));
            nextPanel.setParent(sceneRef);
            SpriteFrames frames = SpriteFrames.castFrom(data.get(26));
            statsPanel = new BorderPainter(nextPanel, frames);
            owner.setBounds((short)2, (short)12, (short)212, (short)227);
            Cell wallpaper = (SpriteGroup2)owner.childAt(1);
            wallpaper.setPosition(wallpaper.posX, (short)0);
            owner.setParent(nextPanel);
        }
    }

    public final boolean dispatch(Cell source, int eventCode, int param)
    {
        boolean handled = super.dispatch(source, eventCode, param);
        // Only a press with param 1 from a ToggleSlot under event -128 selects, and only when
        // super did not handle it.
        if(!handled && eventCode == -128 && (source instanceof ToggleSlot) && param == 1)
        {
            int level = keyToIndex(((ToggleSlot)source).flags);
            selectLevel(level);
            handled = true;
        }
        return handled;
    }

    private void selectLevel(int level)
    {
        // Texts sit in groups of three from data index 4: item 2 reads its name at 10 and its
        // title at 11, or at 12 when the screen id is 8. The local id shadows the field, hence
        // this.id below.
        int id = 4 + 3 * findIndexOf(level);
        ByteString name = ByteString.cast(data.get(id));
        dispatcher.setText(name);
        id += this.id != 8 ? 1 : 2;
        ByteString title = ByteString.cast(data.get(id));
        dataStream.setText(title);
    }

    public final void show()
    {
        super.show();
        int level = SettingsStore.getLanguage();
        level = lastIndex = findIndexOf(level);
        ListLayout.layoutColumns(owner, 0, level);
        if(id == 18)
        {
            dataStream.setCommand(-53);
            IconSet icons = IconSet.cast(data.get(27));
            dispatcher.getPanel().setFont(icons);
            dataStream.getPanel().setFont(icons);
        } else
        {
            dataStream.setCommand(-52);
        }
    }

    public final boolean isUnlocked(int event)
    {
        boolean handled = super.isUnlocked(event);
        // Events from -94 to -73 that super leaves unhandled are language choices: -78 stores 14,
        // then the screen replays -65 through super.
        if(!handled && event <= -73 && event >= -94)
        {
            short level = (short)keyToIndex(event);
            SettingsStore.setLanguage(level);
            SettingsStore.setLanguageChoice(level);
            handled = super.isUnlocked(-65);
        }
        return handled;
    }

    public SavedDataScreen playfield;
    public SpriteGroup2 nextPanel;
    public BorderPainter statsPanel;
}
