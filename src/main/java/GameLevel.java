// A LevelScene whose two soft keys carry fixed commands (the mode intro pages that ScreenRouter shows before scenes 24 and 25).
public final class GameLevel extends LevelScene
{
    public int leftCommand;
    public int rightCommand;

    public GameLevel(int id, int key, int y, int x, int slot, int leftCommand, byte rightCommand)
    {
        super(id, key, y, x, slot);
        this.leftCommand = leftCommand;
        this.rightCommand = rightCommand;
    }

    public final void notifyScene()
    {
        super.notifyScene();
        dispatcher.setCommand(leftCommand);
        dataStream.setCommand(rightCommand);
    }
}
