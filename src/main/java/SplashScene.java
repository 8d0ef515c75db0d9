/**
 * Clears the flag of the clock's record 0, touches TimeKeeper and restarts the engine; clearFlag
 * does nothing.
 */
public final class SplashScene extends IntList {

    public final void setFlag(int flag) {
        Engine engine = Engine.getInstance();
        Clock guard = engine.getClock();
        DataStream entry = guard.getRecord(0);
        entry.setFlag(false);
        new TimeKeeper();
        TimeKeeper.touch();
        engine.restart();
    }

    public final void clearFlag() {}
}
