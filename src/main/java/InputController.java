// Base of ScreenRouter: the game's scene controller. A code >= 0 is a scene: createEntity makes it, it goes on the scene stack over the current one and to the scene switcher (Inventory). A negative code is a command (handleAction).
public class InputController
{
    public Inventory inventory;
    public ActionStack state;

    public final void bind(Inventory inventory, ActionStack state)
    {
        this.inventory = inventory;
        this.state = state;
    }

    public boolean handleKey(int code)
    {
        if(code < 0)
            return handleAction(code);
        if(code == 23 || code == 27)
            leaveGame();
        GameLevel2 scene = createEntity(code);
        if(scene == null)
            return false;
        state.add(scene);
        inventory.enqueue(scene);
        return true;
    }

    // Settings codes that open no scene (ScreenRouter: detail level, sound); none at this level
    public boolean handleSpecial(int code)
    {
        return false;
    }

    // The current scene gives way to the scene of the id (the steps of the start, which are not gone back to)
    private boolean replace(int id)
    {
        state.removeLast();
        return handleKey(id);
    }

    // The game (scene 32) is left for good: it goes off the stack, so that nothing comes back to a disposed game
    private void leaveGame()
    {
        if(state.currentEntity() != null && state.currentEntity().id == 32)
            state.removeLast();
    }

    // Back to the scene below the current one; false when there is none
    private boolean back()
    {
        if(state.size < 2)
            return false;
        state.removeLast();
        inventory.enqueue(state.currentEntity());
        return true;
    }

    // Commands: -64 the boot is done, -65 the current step is done, -53 back (-52: the language menu's Back; -62: back from the stage map, the game or its results),
    // -63 SpeedScreen's time is up (the game takes its place), -43/-44 sound on/off, -30..-35 the volume 0..5, -45/-46 vibration on/off, -38 the language menu, -104 exit, -55/-54 the application is hidden/shown again. The others (-68 the selected entry, the languages -73..-94) are the screens' own: false here
    public boolean handleAction(int code)
    {
        GameLevel2 scene = state.currentEntity();
        switch(code)
        {
        case -64:
            while(state.size > 0)
                state.removeLast();
            return handleKey(Engine.getInstance().getMenu().currentValue() == 2 ? 1 : 2);

        case -65:
            if(back())
                return true;
            return replace(scene.id == 8 || scene.id == 18 ? 2 : scene.id == 2 ? 3 : scene.id == 7 ? 4 : 5);

        case -53:
        case -52:
        case -62:
            return back();

        case -63:
            return scene != null && scene.id == 23 && replace(16);

        case -43:
        case -44:
            SettingsStore.setSound(code == -43);
            if(code == -44)
                Engine.getInstance().getSelector().dirty = false; // the music is stopped: switched on again, the scene starts it anew (OptionsMenu.update)
            return true;

        case -45:
        case -46:
            Vibrator.instance().enabled = code == -45;
            return true;

        case -38:
            return handleKey(1);

        case -104:
            Engine.getInstance().tryExit();
            return true;

        case -55:
        case -54:
            if(scene == null)
                return false;
            if(code == -55)
                scene.onHide();
            else
                scene.onReload();
            return true;
        }
        if(code <= -30 && code >= -35)
        {
            // the volume, in the steps of the volume keys
            VolumeManager media = VolumeManager.getInstance();
            while(media.volume < 51 * (-30 - code))
                VolumeManager.increaseVolume();
            while(media.volume > 51 * (-30 - code))
                VolumeManager.decreaseVolume();
            return true;
        }
        return false;
    }

    // The scenes that ScreenRouter does not make: 1 the language menu, 2 the splash, 3 the sound question, 4 the title, 5 the main menu, 6 the options, 7 the help, 8 About,
    // 16 the game (its playlist set up in PlayState), 21 SpeedScreen before the game, 27 the stage map again after a stage's game (the game is off the stack already, see handleKey;
    // the campaign's scenes on top give way, the old map 12, the new-stage page 16, the ending 15: a new map reads the stages anew, or the page of a newly opened stage comes first)
    public GameLevel2 createEntity(int id)
    {
        switch(id)
        {
        case 1:
            return new LevelSelectScreen(8, 1933371);
        case 2:
            return new TimedLevel(2, 1966140, 3000);
        case 3:
            return new SoftKeyMenu(7, 1998909, -43, -44, 5);
        case 4:
            return new TimedLevel(5, 2031678, 0);
        case 5:
            return new MenuScreen2(3, 2195523);
        case 6:
            return new OptionsMenu(9, 2162754);
        case 7:
            return new DialogPanel(10, 2392137);
        case 8:
            return new HelpScreen(11, 2523213);
        case 16:
            return new BattleScreen(32, 2424906);
        case 21:
            return new SpeedScreen();
        case 27:
            while(state.currentEntity() != null && (state.currentEntity().id == 12 || state.currentEntity().id == 15 || state.currentEntity().id == 16))
                state.removeLast();
            return createEntity(19);
        }
        return null;
    }
}
