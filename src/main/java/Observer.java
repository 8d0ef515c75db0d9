/**
 * 图形监听器基类。
 */
public class Observer {
    public static Observer cast(Object o) { return (Observer)o; }

    /**
     * Empty hooks that subclasses override.
     */
    public void onResize(int time, int delta) {}
    public void onShow(int channel, boolean animate, AnimatedSprite sprite) {}

    /**
     * register, unregister and isRegistered all act on the child list of the object returned by
     * GameApp.getGraphics().
     */
    public final void register() { GameApp.getGraphics().addChild(this); }
    public final void unregister() { GameApp.getGraphics().removeChild(this); }
    public final boolean isRegistered() { return GameApp.getGraphics().hasChild(this); }
}
