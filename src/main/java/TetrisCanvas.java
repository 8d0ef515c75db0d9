/*
 * Full-screen MIDP canvas that turns platform callbacks into events on the static game. Pointer
 * drag, press and release post 9, 8 and 10 with coordinates. Key press and release post 1 and 2
 * with the raw key code. hideNotify pauses and flags a restart, and showNotify resumes and posts
 * 7. paint draws under tetrispop.eventLock with the renderer prepared by drawFrame. updateTime
 * forwards frame deltas to GameApp, and the key-code methods map codes before passing them to the
 * game's handleKey. game must be assigned before any callback arrives.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TetrisCanvas extends Canvas
{
    private SpriteRenderer renderer;
    public static tetrispop game;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public boolean initialized;
    public int lastTime;
    /**
     * Cleared by paint and set by updateTime and the static initializer, so the first frame and
     * every timed update ask for a paint.
     */
    public static boolean repaintNeeded;
    
    public TetrisCanvas() {
        this.initialized = false;
        this.lastTime = 0;
        this.setFullScreenMode(true);
        this.renderer = (SpriteRenderer)RendererRegistry.getCurrent();
    }
    
    public final void hideNotify() {
        TetrisCanvas.game.pauseGame();
        TetrisCanvas.game.needsRestart = true;
    }
    
    public final void showNotify() {
        TetrisCanvas.game.resumeGame();
        TetrisCanvas.game.postEvent((short)7);
    }
    
    public final void sizeChanged(final int n, final int n2) {
    }
    
    public final void pointerDragged(final int n, final int n2) {
        TetrisCanvas.game.postEventXY((short)9, (short)n, (short)n2);
    }
    
    public final void pointerPressed(final int n, final int n2) {
        TetrisCanvas.game.postEventXY((short)8, (short)n, (short)n2);
    }
    
    public final void pointerReleased(final int n, final int n2) {
        TetrisCanvas.game.postEventXY((short)10, (short)n, (short)n2);
    }
    
    public final void keyPressed(final int n) {
        TetrisCanvas.game.postEventWithValue((short)1, n);
    }
    
    public final void keyReleased(final int n) {
        TetrisCanvas.game.postEventWithValue((short)2, n);
    }
    
    /**
     * Drawing holds eventLock so events are not handled mid-frame.
     */
    public final void paint(final Graphics graphics) {
        synchronized (tetrispop.eventLock) {
            this.drawFrame(graphics);
        }
        TetrisCanvas.repaintNeeded = false;
        // After a pause the flag is set again and the view invalidated, so the frame after a pause
        // gets one more paint.
        if (TetrisCanvas.game.wasPaused) {
            TetrisCanvas.repaintNeeded = true;
            tetrispop.context.view.invalidate();
            TetrisCanvas.game.wasPaused = false;
        }
    }
    
    /**
     * Calls handleKey only when slotCount differs from n, so the same state is not sent twice;
     * forceState always sends it.
     */
    public static void switchState(final int n) {
        if (tetrispop.game.slotCount != n) {
            tetrispop.game.handleKey(n, false);
        }
    }
    
    public static void forceState(final int n) {
        tetrispop.game.handleKey(n, true);
    }
    
    public final void onKeyCode(final int n) {
        switchState(mapKeyCode(n));
    }
    
    public final void onKeyCodeForce(final int n) {
        forceState(mapKeyCode(n));
    }
    
    private void drawFrame(final Graphics graphics) {
        // Frame bounds are read from RendererRegistry once. sizeChanged is empty, so later size
        // changes do not reach the renderer.
        if (!this.initialized) {
            final short[] frameSizes = RendererRegistry.getFrameSizes();
            this.offsetX = RectUtil.getFirst(frameSizes);
            this.offsetY = RectUtil.getSecond(frameSizes);
            this.width = RectUtil.getThird(frameSizes);
            this.height = RectUtil.getFourth(frameSizes);
            this.initialized = true;
        }
        this.renderer.setBoundsOffset(this.offsetX, this.offsetY, this.width, this.height);
        this.renderer.g = graphics;
        RendererRegistry.resetRenderer();
    }
    
    /**
     * Forwards the time since the previous call only when it is positive and below
     * GameApp.getSeed(). Example: lastTime 1000 and n 1040 forwards 40 if the seed is above 40.
     * lastTime is always updated, so a gap that is too large or negative, such as after a clock
     * reset, is dropped and not delivered later.
     */
    public final void updateTime(final int n) {
        final int n2 = n - this.lastTime;
        if (n2 > 0 && n2 < GameApp.getSeed()) {
            GameApp.getInstance().updateTimer(n, n2);
        }
        this.lastTime = n;
        TetrisCanvas.repaintNeeded = true;
    }
    
    /**
     * Checks special codes first, then KEY_STAR and KEY_POUND, and passes every other code to
     * KeyMapper. The first match wins, so 99999 always yields 23.
     */
    private static int mapKeyCode(final int n) {
        if (n == -9996) {
            return 1;
        }
        if (n == -9997) {
            return 2;
        }
        if (n == -9998) {
            return 3;
        }
        if (n == -9999) {
            return 4;
        }
        if (n == -8) {
            return 22;
        }
        if (n == 99999) {
            return 23;
        }
        if (n == Canvas.KEY_STAR) {
            return 17;
        }
        if (n == Canvas.KEY_POUND) {
            return 18;
        }
        if (n == 9999) {
            return 20;
        }
        if (n == -6) {
            return 26;
        }
        if (n == -7) {
            return 27;
        }
        if (n == -10) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        if (n == 99999) {
            return 0;
        }
        return KeyMapper.mapKey(n);
    }
    
    static {
        TetrisCanvas.repaintNeeded = true;
    }
}
