/**
 * Handles settings keys and builds the scene for each requested id, deferring other ids and keys
 * to InputController. Keys 6, 7 and 8 set the detail level to 2, 1 and 0, and keys 9 and 10 turn
 * sound off and on. createEntity reads PlayState flags to choose between an intro scene and the
 * scene after it, so the same id can give different scenes on successive calls.
 */
public final class ScreenRouter extends InputController
{
    public final boolean handleKey(int keyCode)
    {
        return super.handleKey(keyCode);
    }

    public final boolean handleSpecial(int keyCode)
    {
        SaveData preferences = Engine.getInstance().getSave();
        
        boolean handled = true;
        switch (keyCode) {
        case 6:
        	preferences.detailLevel = 2;
        	break;
        case 7:
        	preferences.detailLevel = 1;
        	break;
        case 8:
        	preferences.detailLevel = 0;
        	break;
        case 9:
        	SettingsStore.setSound(false);
        	break;
        case 10:
        	SettingsStore.setSound(true);
        	break;
        default:
        	handled = super.handleSpecial(keyCode);
        	break;
        }
        
        return handled;
    }
    
    public final boolean handleAction(int actionId)
    {
        return super.handleAction(actionId);
    }

    public final GameLevel2 createEntity(int id)
    {
    	BattleScene battleScene = null;
        GameLevel2 scene = null;
        switch (id) {
        case 19:
        {
        	PlayState states = Engine.getInstance().getPlayState();
        	// A changed level gives a BattleScene once; clearChanged makes the next request give a
        	// SpellScreen.
        	if(states.changed)
        	{
	        	byte index = (byte)(states.level - 1);
	        	
	        	int layout;
	        	// The layout comes from index, which is the level minus 1: 9 when isSeven is true,
	        	// else 10 plus index. So level 3 gives index 2 and layout 12.
	        	if(PlayState.isSeven(index))
	        	{
	        		layout = 9;
	        	}
	        	else
	        	{
	        		layout = 11 + index - 1;
	        	}
	        	
	            scene = new BattleScene(16, 2490444, layout);
	            states.clearChanged();
	        	break;
        	}
    	
        	scene = new SpellScreen(12, 2261061);
        	break;
        }
        case 23:
        	battleScene = new BattleScene(15, 2490444, 10);
        	break;
        case 24:
        {
        	PlayState states = Engine.getInstance().getPlayState();
        	
        	// A started game counts as done, so the GameLevel intro appears only on the first
        	// request before the game starts. Later requests pop an entity 14 from the top and
        	// open LevelScreen2.
        	if(!states.done && states.started)
        	{
        		states.markDone();
        	}
        	
        	if(!states.done)
        	{
        		scene = new GameLevel(14, 2359368, 16, 24, 12, -0x35, (byte)7);
        		states.markDone();
        		break;
        	}
        	
            if(this.state.currentEntity().id == 14)
                this.state.removeLast();
            
            scene = new LevelScreen2(21, 2752596);
            break;
        }
        case 25:
        {
        	PlayState states = Engine.getInstance().getPlayState();
        	
        	// Same pattern with the won flag, ending in a HotbarScreen with a ViewLoader action.
        	if(!states.won && states.started)
        	{
        		states.setWon();
        	}
        	
        	if(!states.won)
        	{
        		scene = new GameLevel(14, 2359368, 16, 25, 12, -0x35, (byte)7);
        		states.setWon();
        		break;
        	}
        	
            if(this.state.currentEntity().id == 14)
                this.state.removeLast();
            
            scene = new HotbarScreen();
            scene.action = new ViewLoader();
            break;
        }
		case 26:
			scene = new OptionsScreen(20, 2555982);
			break;
		default:
			break;
		}
        
        // The scene built for id 23 takes precedence, and ids with no scene go to the base class.
        if(battleScene != null)
        	scene = battleScene;
        else if(scene == null)
            scene = super.createEntity(id);
        
        return scene;
    }
}
