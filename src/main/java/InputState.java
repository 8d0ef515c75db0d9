// The game keys held in this frame and in the one before (TetrisPlayer.ResetInput forgets the fresh presses).
public final class InputState
{
    private static InputState instance;

    public int keys;
    public int previousKeys;

    public static InputState getInstance()
    {
        if (instance == null)
            instance = new InputState();

        return instance;
    }
}
