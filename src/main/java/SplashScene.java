public final class SplashScene extends IntList {

    public final void setFlag(int flag) {
        Engine engine = Engine.getInstance();
        BattleGuardNode guard = engine.getGuardNode();
        DeferredString entry = guard.entryAt(0);
        entry.reset();
        new TimeKeeper();
        TimeKeeper.touch();
        engine.restart();
    }

    public final void clearFlag() {}
}
