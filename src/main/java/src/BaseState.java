public class BaseState {
    public boolean dispatch(Cell x, int y, int z)
    {
        return false;
    }

    public void signal(int x, int y) {}
}
