import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game scene: a campaign cell of mode 0 opens, pieces fall and lock, a full row clears (the game paused and
 * resumed while the test fills the row), the round is won and the cell's next game starts. The real path: the
 * main menu's Campaign, the stage map's first cell, SpeedScreen. */
public class GameTest extends EmulatorTest {

    @Test
    public void playsARound() throws Exception {
        toMainMenu();
        press(FIRE);                    // Campaign
        Object map = awaitScene(12);
        long end = System.currentTimeMillis() + 10000;
        // No failure if the map never shows within 10 seconds: the test goes on and the next press
        // lands wherever it lands.
        while (!(Boolean) field(field(map, "owner"), "visible") && System.currentTimeMillis() < end) {
            Thread.sleep(50);           // the map's reel settles on the first cell
        }
        press(FIRE);                    // the first cell (stage 1-1: Lines first), SpeedScreen, then the game
        // Taken before the game starts so that its cursor can be compared after the round is won.
        Object ps = call(engine(), "getPlayState");
        Object game = awaitScene(32);

        awaitState(game, 5);            // the mode's intro (sub-screen 4) shows
        press(SOFT_LEFT);
        awaitState(game, 3);            // in play
        Object player = field(game, "player");
        int lines = (Integer) field(player, "linesLeft");

        // fill the bottom row but for the falling piece's place, then drop it: the row clears
        Object board = field(player, "board");
        // (the board is changed while the game is paused: the game thread leaves it alone then)
        for (int i = 0; i < 5 && (Integer) field(player, "linesLeft") == lines; i++) {
            // Up to five pieces are used, and the loop stops as soon as a clear lowers linesLeft.
            // A piece may land without completing the filled row.
            awaitPiece(player);
            press(SOFT_RIGHT);          // pause: the popup
            awaitState(game, 6);
            fillUnderPiece(player, board);
            press(SOFT_RIGHT);          // resume
            awaitState(game, 3);
            press(FIRE);                // drop
            // Gives the drop, the lock and the clear time to finish before linesLeft is read
            // again.
            Thread.sleep(1500);
        }
        assertTrue("a full row clears: the lines left go down", (Integer) field(player, "linesLeft") < lines);

        // the round ends won when the last line goes: the "round won" screen, then the playlist's next game
        awaitPiece(player);
        press(SOFT_RIGHT);
        awaitState(game, 6);
        // With one line left, the next clear ends the round as won.
        player.getClass().getField("linesLeft").set(player, 1);
        fillUnderPiece(player, board);
        press(SOFT_RIGHT);
        awaitState(game, 3);
        press(FIRE);
        awaitState(game, 5);
        assertEquals("the round is won", 2, ((Byte) field(game, "pendingState")).intValue());
        press(SOFT_LEFT);
        awaitState(game, 5);            // the next game's intro
        assertEquals("the playlist goes on to its second game", 1, ((Integer) field(ps, "cursor")).intValue());
        assertTrue("a new player", field(game, "player") != player);
    }

    private void awaitState(Object game, int state) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (((Byte) field(game, "phase")).intValue() != state) {
            assertTrue("the game reaches state " + state + " (it is in " + field(game, "phase") + ")", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private void awaitPiece(Object player) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // GetState must read 4 before fillUnderPiece runs, so that it sees a falling piece.
        while (((Byte) call(player, "GetState")).intValue() != 4) {
            assertTrue("a piece falls", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Fills the row the falling piece's lowest cells will land in, but for their own places. */
    private void fillUnderPiece(Object player, Object board) throws Exception {
        java.lang.reflect.Method occupied = board.getClass().getMethod("isOccupied", int.class, int.class);
        int[] lowest = new int[10];
        java.util.Arrays.fill(lowest, -1);
        // The board is 40 rows deep, so 40 is more than any real drop. Bottom starts below any
        // row.
        int bottom = -1, drop = 40;
        for (Object cell = call(field(player, "currentPiece"), "getBlocks"); cell != null; cell = field(cell, "next")) {
            int col = (Integer) field(cell, "col"), row = (Integer) field(cell, "row"), free = row + 1;
            while (free < 40 && !(Boolean) occupied.invoke(board, col, free)) {
                free++;
            }
            // A piece falls as far as its least free cell. Example: a cell at row 10 whose column
            // is taken at row 15 can fall 4 rows.
            drop = Math.min(drop, free - 1 - row);
            lowest[col] = Math.max(lowest[col], row);
            bottom = Math.max(bottom, row);
        }
        int row = bottom + drop;
        Object sprites = field(player, "sprites");
        for (int col = 0; col < 10; col++) {
            // Columns where the piece has a cell on its lowest row stay empty for the piece
            // itself. lowest is -1 in columns the piece does not touch, so those are always
            // filled.
            if (lowest[col] != bottom && !(Boolean) occupied.invoke(board, col, row)) {
                Object marker = player.getClass().getMethod("CreateMarkerPiece", byte.class).invoke(player, (byte) 8);
                marker.getClass().getMethod("setPosition", int.class, int.class).invoke(marker, col, row);
                Object blocks = call(marker, "getBlocks");
                board.getClass().getMethod("addPieceAt", int.class, int.class, blocks.getClass()).invoke(board, row, col, blocks);
                // getMethod needs the exact declared parameter type, which is the marker's
                // superclass, not its runtime class.
                sprites.getClass().getMethod("setPosition", marker.getClass().getSuperclass(), byte.class).invoke(sprites, marker, (byte) 3);
            }
        }
    }
}
