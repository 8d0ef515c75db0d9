// The scene root of a BaseState: hands the events that reach it and the frame ticks to its target.
public class DelegatingView extends SpriteGroup2
{
    public BaseState target;

    public boolean handleEvent(Cell source, int eventId, int data)
    {
        // target must be set before the first event or frame tick arrives.
        return target.dispatch(source, eventId, data);
    }

    public void onResize(int time, int delta)
    {
        target.onFrame(time, delta);
    }
}
