/**
 * Default state: dispatch reports nothing handled and the per-frame hook does nothing.
 */
public class BaseState {
    public boolean dispatch(Cell x, int y, int z)
    {
        return false;
    }

    public void onFrame(int x, int y) {}
}
