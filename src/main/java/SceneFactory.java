/**
 * Builds the TetrisPlayer for the PlayState's current slot. The slot picks one of 14 classes for
 * values 0 to 13, and the current mark is stored as its variant. Each new player replaces current,
 * and the previous one is disposed first. get creates a new player on every call and never reuses
 * current.
 */
public final class SceneFactory
{
    public TetrisPlayer current;
    public PlayState source;
    
    public SceneFactory(final PlayState source) {
        this.source = source;
    }
    
    /**
     * Each call disposes the previous player and returns a new one.
     */
    public final TetrisPlayer get() {
        return this.create();
    }
    
    public final void release() {
        if (this.current != null) {
            this.current.dispose();
            this.current = null;
        }
    }
    
    private TetrisPlayer create() {
        TetrisPlayer current = null;
        final int currentSlot = this.source.currentSlot();
        final int currentMark = this.source.currentMark();
        switch (currentSlot) {
            case 8: {
                current = new ToggleMenu();
                break;
            }
            case 5: {
                current = new DropSpeed();
                break;
            }
            case 9: {
                current = new RowClearScreen();
                break;
            }
            case 1: {
                current = new level();
                break;
            }
            case 4: {
                current = new ModePlayer();
                break;
            }
            case 3: {
                current = new SegmentedUnit();
                break;
            }
            case 13: {
                current = new LevelScreen3();
                break;
            }
            case 2: {
                current = new StatusPanel();
                break;
            }
            case 7: {
                current = new PlayerUnit();
                break;
            }
            case 0: {
                current = new StatusPanel2();
                break;
            }
            case 10: {
                current = new PlayerPanel();
                break;
            }
            case 12: {
                current = new PageGrid();
                break;
            }
            case 6: {
                current = new LevelScreen();
                break;
            }
            case 11: {
                current = new SpecialLevel();
                break;
            }
        }
        // A slot outside 0 to 13 leaves current null, and this line then throws a
        // NullPointerException.
        current.variant = currentMark;
        this.setCurrent(current);
        return current;
    }
    
    private void setCurrent(final TetrisPlayer current) {
        // The old player is disposed before the new one is stored, so at most one player is held.
        this.release();
        this.current = current;
    }
}
