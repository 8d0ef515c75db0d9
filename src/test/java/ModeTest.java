import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

/**
 * Base of the game-mode tests: opens one mode (SceneFactory slot 0..13, at a level of its theme record) as the custom
 * game does (the PlayState playlist, then command 16), and reaches the board by reflection. Everything that touches
 * the game's objects runs under tetrispop.eventLock, as the game thread's own frames do.
 */
public abstract class ModeTest extends EmulatorTest {

    /**
     * The game scene (id 32) of the mode last opened. It is null until the first openMode, which
     * then starts from the main menu instead of leaving a round.
     */
    protected Object game;

    /** From the start (or from the mode played before: back to the main menu) to the mode's first falling piece. */
    protected Object openMode(final int mode, final int level) throws Exception {
        if (game == null) {
            toMainMenu();
        } else {
            // Leaves the round in play under the lock, then waits for the main menu (scene 3)
            // before the next mode is set up.
            locked(new Callable<Object>() {
                public Object call() throws Exception {
                    Object events = EmulatorTest.call(engine(), "getEvents");
                    return events.getClass().getMethod("handleKey", int.class).invoke(events, -62);
                }
            });
            awaitScene(3);
        }
        // Playlist, slot, mark and save mode are all written and command 16 is sent in one locked
        // block, so no game frame runs between them.
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                Object ps = EmulatorTest.call(engine(), "getPlayState");
                ps.getClass().getMethod("start", byte.class, int.class).invoke(ps, (byte) 2, 1);
                ps.getClass().getMethod("setSlot", int.class, int.class).invoke(ps, mode, 0);
                ps.getClass().getMethod("setMark", int.class, int.class).invoke(ps, level, 0);
                Object save = EmulatorTest.call(engine(), "getSave");
                save.getClass().getField("mode").set(save, (byte) 2);
                Object events = EmulatorTest.call(engine(), "getEvents");
                return events.getClass().getMethod("handleKey", int.class).invoke(events, 16);
            }
        });
        game = awaitScene(32);
        // The intro and the first piece get 20 s. The value of again holds the next FIRE back for
        // 3 s.
        long end = System.currentTimeMillis() + 20000, again = 0;
        while (!falling()) {
            assertTrue("the mode's first piece falls", System.currentTimeMillis() < end);
            if (((Number) field(game, "phase")).intValue() != 3 && System.currentTimeMillis() > again) {
                press(FIRE); // the mode's intro screen; not again while it closes: a second FIRE would drop the first piece
                again = System.currentTimeMillis() + 3000;
            }
            Thread.sleep(200);
        }
        return player();
    }

    protected Object player() throws Exception {
        return field(game, "player");
    }

    /**
     * The player's play state: the waits here read 4 as a piece falling and 10 as the round ended.
     */
    protected int state() throws Exception {
        return (Byte) invoke(player(), "GetState");
    }

    /** A piece is falling (play state 4) while the game scene is in play. */
    protected boolean falling() throws Exception {
        return ((Number) field(game, "phase")).intValue() == 3 && state() == 4;
    }

    /** Waits until a new piece falls (after a drop) or the round has ended (true if a piece falls). */
    protected boolean awaitNextPiece(Object previous) throws Exception {
        // Waits at most 15 s. It returns false both when the round has ended and on timeout.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Compared by identity: a different piece object means the dropped one has locked and
            // the next has spawned.
            if (falling() && field(player(), "currentPiece") != previous) {
                return true;
            }
            if (((Number) field(game, "phase")).intValue() != 3) {
                return false;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Hard-drops the falling piece and waits for the next one. */
    protected boolean drop() throws Exception {
        // Read before FIRE so the wait can tell the next piece from this one.
        Object piece = field(player(), "currentPiece");
        press(FIRE);
        return awaitNextPiece(piece);
    }

    /** Hard-drops the falling piece and waits for the round to end, won. */
    protected void dropToWin() throws Exception {
        press(FIRE);
        long end = System.currentTimeMillis() + 10000;
        // Waits at most 10 s for the scene to leave play (phase 3). The asserts then fail if the
        // round has not ended won.
        while (((Number) field(game, "phase")).intValue() == 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("the round has ended", 10, state());
        assertTrue("won", (Boolean) invoke(player(), "hasWon"));
    }

    /** The mode is ticked in the Modes gallery (PlayState.isFilled). */
    protected boolean ticked(int mode) throws Exception {
        Object ps = EmulatorTest.call(engine(), "getPlayState");
        return (Boolean) ps.getClass().getMethod("isFilled", int.class).invoke(ps, mode);
    }

    /**
     * Runs the action holding the game's eventLock, read by reflection from the loaded tetrispop
     * class, so no game frame runs in between. The action's result or exception passes through.
     */
    protected Object locked(Callable<Object> action) throws Exception {
        synchronized (loader.loadClass("tetrispop").getField("eventLock").get(null)) {
            return action.call();
        }
    }

    protected Object board() throws Exception {
        return field(player(), "board");
    }

    /** The cell at (col, row) of the board, or null. */
    protected Object cell(int col, int row) throws Exception {
        // The "columns" array is indexed by row, and each row's slots by column, so cell(col, row)
        // reads rows[row].slots[col].
        Object[] rows = (Object[]) field(board(), "columns");
        return ((Object[]) field(rows[row], "slots"))[col];
    }

    /** The falling piece's lowest cells (their columns, as a bit mask) and its lowest row. */
    protected int[] bottom() throws Exception {
        // A larger row is lower (39 is the bottom). The value low starts at -1 so the first block
        // sets it, and a lower block restarts the mask. Blocks at (3,38), (4,38) and (4,39) give
        // mask 1 << 4 = 16 and low 39.
        int mask = 0, low = -1;
        for (Object c = invoke(field(player(), "currentPiece"), "getBlocks"); c != null; c = field(c, "next")) {
            int row = (Integer) field(c, "row"), col = (Integer) field(c, "col");
            if (row > low) {
                low = row;
                mask = 0;
            }
            if (row == low) {
                mask |= 1 << col;
            }
        }
        return new int[] {mask, low};
    }

    /** The columns the falling piece takes (a bit mask). */
    protected int pieceColumns() throws Exception {
        int mask = 0;
        // One bit per column taken. Blocks in columns 3 and 4 give 0b11000 = 24; blocks sharing a
        // column set the same bit.
        for (Object c = invoke(field(player(), "currentPiece"), "getBlocks"); c != null; c = field(c, "next")) {
            mask |= 1 << (Integer) field(c, "col");
        }
        return mask;
    }

    /** Moves (and if need be turns) the falling piece until it takes none of the columns of mask. */
    protected void steerClearOf(int mask) throws Exception {
        // At most 40 presses. In each run of 20: 5 LEFT to the wall, 14 RIGHT, then one UP to
        // turn. The assert fails if the piece is still over the mask.
        for (int i = 0; i < 40 && (pieceColumns() & mask) != 0; i++) {
            press(i % 20 < 5 ? LEFT : i % 20 == 19 ? UP : RIGHT); // from the left wall rightwards, then turned
        }
        assertTrue("the piece is clear of the columns", (pieceColumns() & mask) == 0);
    }

    /**
     * Puts a plain block (a garbage Block, kind 8) in the board's cell (col, row), as ScatterPieces does, but at the end
     * of the board's Block list (the modes count their marked blocks from its head).
     */
    protected void putBlock(int col, int row) throws Exception {
        putBlock(col, row, (byte) 8);
    }

    /** Puts a Block of this kind (a marker's, say) in the board's cell (col, row), as putBlock(col, row) does. */
    protected void putBlock(int col, int row, byte kind) throws Exception {
        Object p = player();
        Object block = p.getClass().getMethod("CreateMarkerPiece", byte.class).invoke(p, kind);
        block.getClass().getMethod("setPosition", int.class, int.class).invoke(block, col, row);
        // The method addPieceAt takes the row before the column.
        board().getClass().getMethod("addPieceAt", int.class, int.class, loader.loadClass("BoardCell"))
                .invoke(board(), row, col, invoke(block, "getBlocks"));
        // Moves the new block from the list's head to its end. The old second entry becomes the
        // head with no back link, and the old tail points to the block, which points back and ends
        // the list. With no successor, the block is already last.
        Object list = field(field(board(), "lockedPieces"), "list"), next = field(block, "otherPiece"), last = next;
        if (next != null) { // from the list's head (createLayer puts it there) to its end
            while (field(last, "otherPiece") != null) {
                last = field(last, "otherPiece");
            }
            list.getClass().getField("head").set(list, next);
            next.getClass().getField("linkedPiece").set(next, null);
            last.getClass().getField("otherPiece").set(last, block);
            block.getClass().getField("linkedPiece").set(block, last);
            block.getClass().getField("otherPiece").set(block, null);
        }
        Object sprites = field(p, "sprites");
        sprites.getClass().getMethod("setPosition", loader.loadClass("Piece"), byte.class).invoke(sprites, block, (byte) 3);
    }

    /** Fills the rows first..39 with plain blocks, but not the cells already taken nor, in row first, the columns of mask. */
    protected void fill(final int first, final int mask) throws Exception {
        // The board is filled in one locked pass, so no frame sees it half filled.
        locked(new Callable<Object>() {
            public Object call() throws Exception {
                for (int row = first; row < 40; row++) {
                    for (int col = 0; col < 10; col++) {
                        // The << operator binds tighter than &, so this tests mask & (1 << col):
                        // row first keeps the mask's columns open.
                        if (cell(col, row) == null && (row != first || (mask & 1 << col) == 0)) {
                            putBlock(col, row);
                        }
                    }
                }
                return invoke(player(), "UpdateGhost"); // the hard drop goes where the ghost is
            }
        });
    }

    /**
     * Finds a method with this name and no parameters, private ones too, in the class or else its
     * superclasses, nearest first. Overloads with parameters are skipped. If no such method
     * exists, m stays null and setAccessible throws NullPointerException.
     */
    protected static Object invoke(Object target, String method) throws Exception {
        java.lang.reflect.Method m = null;
        for (Class<?> c = target.getClass(); m == null && c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method x : c.getDeclaredMethods()) {
                if (x.getName().equals(method) && x.getParameterTypes().length == 0) {
                    m = x;
                }
            }
        }
        m.setAccessible(true);
        return m.invoke(target);
    }
}
