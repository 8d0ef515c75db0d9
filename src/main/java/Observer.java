/**
 * 图形监听器基类。
 */
public class Observer {
    public static Observer cast(Object o) { return (Observer)o; }

    public void onResize(int w, int h) {}
    public void onShow(int oi, boolean b, AnimatedSprite m) {}

    public final void register() { GameApp.getGraphics().addChild(this); }
    public final void unregister() { GameApp.getGraphics().removeChild(this); }
    public final boolean isRegistered() { return GameApp.getGraphics().hasChild(this); }
}
