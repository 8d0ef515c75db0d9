// A LevelScene whose two soft keys carry fixed commands (the mode intro pages that ScreenRouter shows before scenes 24 and 25):
// the right one goes back (-53), the left one opens the help (7). FIRE and the left soft key both press the focused choice
// (key 5), so the right key must be the way back.
public final class GameLevel extends LevelScene
{
    public int rightCommand;
    public int leftCommand;

    public GameLevel(int id, int key, int firstCommand, int secondCommand, int slot, int rightCommand, byte leftCommand)
    {
        super(id, key, firstCommand, secondCommand, slot);
        this.rightCommand = rightCommand;
        this.leftCommand = leftCommand;
    }

    public final void notifyScene()
    {
        // These are set after super.notifyScene(), so they are the last commands applied.
        super.notifyScene();
        dispatcher.setCommand(leftCommand);
        dataStream.setCommand(rightCommand);
    }
}
