// Base of ScreenRouter: turns the command codes of menus and soft keys into scenes. A code >= 0 is a scene id: createEntity makes the scene, which goes on the scene stack and to the scene switcher (Inventory). Negative codes are commands (handleAction); apart from hide/show their scene logic is not in the tree yet.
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
        GameLevel2 scene = createEntity(code);
        if(scene == null)
            return false;
        state.push(scene);
        inventory.enqueue(scene);
        return true;
    }

    // Settings codes that open no scene (ScreenRouter: detail level, sound); none at this level
    public boolean handleSpecial(int code)
    {
        return false;
    }

    // Commands (negative codes): -55 the application is hidden, -54 it is shown again (Engine.onHide/onShow), told to the current scene
    public boolean handleAction(int code)
    {
        GameLevel2 scene = state.currentEntity();
        if(scene == null)
            return false;
        if(code == -55)
            scene.onHide();
        else if(code == -54)
            scene.onReload();
        else
            return false;
        return true;
    }

    // The scene of an id; ScreenRouter makes the ones it knows, none at this level
    public GameLevel2 createEntity(int id)
    {
        return null;
    }
}
