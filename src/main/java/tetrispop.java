/*
 * MIDlet entry point that runs the game on its own thread: startApp creates the engine and the
 * thread, and run shows the canvas, starts a GameLoop watchdog thread and then loops every 10 ms
 * until destroyed. Other threads reach the loop through an eight-slot queue of long-packed events
 * that postEventFull fills under the eventQueue lock and processEvents drains under eventLock,
 * covering pause (5), resume (6), repaint, hover, key and state events. A pause clock kept in
 * pauseStart and elapsedBase keeps elapsedTime from advancing while the app is paused.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class tetrispop extends MIDlet implements Runnable {

    public static GameContext context;
    public static tetrispop instance;
    /**
     * Set after a resume event has been handled.
     */
    public boolean wasPaused;
    /**
     * Opened by quit only when urlOnExit is set.
     */
    private String pendingUrl;
    private boolean urlOnExit;
	/**
	 * Set on each resume; run forces a repaint on every pass for 2000 ms after it.
	 */
	private int lastTickTime;
    /**
     * Mute state at pause time, given back to the volume manager on resume.
     */
    private boolean savedState;
	public tetrispop() 
        { 
            urlOnExit = false;
            pendingUrl = "";
            wasPaused = false;
            needsRestart = false;
            started = true;
            instance = this;
            TetrisCanvas.game = this; 
        }

    public final boolean openUrl(String s) throws ConnectionNotFoundException
    {
        // Under MIDP, a true result means the app must exit before the request can be served.
        return platformRequest(s);
    }
    
    public final void startApp() {
        resumeGame();
    }
 
    /**
     * The first call, with no thread yet and started still true, builds the engine and starts run;
     * later calls only post a resume event while paused. stopClock runs first so paused time is
     * left out of elapsedTime.
     */
    public final void resumeGame()
    {
        stopClock();
        if (gameThread == null && started) {
            gameThread = new Thread(this);
            initEngine();
            gameThread.start();
            return;
        }
        if (gameSuspended || suspended) {
            postEvent((short) 6);
        }
    }
    
    /**
     * Only the first pause time is kept, so repeated pauses measure from the earliest one.
     */
    public final void startClock(int time)
    {
        if(pauseStart == -1)
            pauseStart = time;
    }
    
    public final void markPause()
    {
        startClock(GameApp.getTimeMillis());
    }
    
    /**
     * The clock stops even when no event is posted, and nothing is posted while started is still
     * true, that is before run has shown the canvas.
     */
    public final void pauseGame() {
        markPause();
        if (gameSuspended || suspended || started || destroyed)
            return;
        postEvent((short) 5);
    }
    
    public  final void pauseApp() {
        pauseGame();
    }
  
    public final void destroyApp(boolean flag) 
    {
        // destroyed makes shutdown run once.
        if(destroyed)
            return;
        destroyed = true;
        game.shutdown();
    }
    
    public final void quit() {
        // Setting destroyed lets the run loop leave; the exit URL is opened before
        // notifyDestroyed, and any failure to open it is ignored.
        destroyed = true;
        game.shutdown();
        VolumeManager.getInstance().pauseAll();
        System.gc();
        if(urlOnExit)
            {
                try {
                        openUrl(pendingUrl);
                    }
                catch(Exception e){}
            }
        notifyDestroyed();
    }
    
    public void run()
    {
        screen = new TetrisCanvas();
        TetrisCanvas.repaintNeeded = false;
        Display.getDisplay(this).setCurrent(screen);
        // Clearing started from here on lets pauseGame post pause events.
        started = false;
        
        startWatchdog();
        
        while(!destroyed)
            {
                int runTime;
                
                try {
                        Thread.sleep(10L);
                    }
                catch(Exception exception) 
                {
                }
                processEvents();
                // A pending restart waits until the canvas is actually shown.
                if(needsRestart && ((Displayable) screen).isShown()) 
                    { 
                        needsRestart = false; 
                        resumeGame(); 
                    }
                // While suspended, the loop sleeps an extra 100 ms and skips timing, painting and
                // load tasks.
                if(suspended)
                    try {
                            Thread.sleep(100L);
                        }
                    catch(Exception _ex) { }
                else
                {
                    runTime = GameApp.getTimeMillis();
                    synchronized(eventLock)
                    {
                        // Holding eventLock keeps the time update from interleaving with event
                        // handling.
                        screen.updateTime(elapsedTime());
                    }
                    if(destroyed)
                        return;
                    // Example: resumed at 5000 ms and now at 6500 ms, the repaint is forced.
                    if(runTime - lastTickTime < 2000)
                        {
                            TetrisCanvas.repaintNeeded = true;
                            GameApp.getInstance().invalidate();
                        }
                    if(TetrisCanvas.repaintNeeded)
                    {
                        // Paints only when the current renderer allows it; serviceRepaints waits
                        // until the paint is done, and its exceptions are ignored.
                        if(RendererRegistry.getCurrent().canPaint())
                        {
                            ((Canvas) screen).repaint();
                            try
                            {
                                ((Canvas) screen).serviceRepaints();
                            }
                            catch(Exception exception1) { }
                        }
                    }
                    synchronized(eventLock)
                    {
                        GameContext gamecontext = GameContext.instance();
                        // Queued load tasks also run under eventLock, between event batches.
                        TaskQueue.runAll(gamecontext.loadQueue);
                    }
                }
            }
    }
    
    private boolean started;
    public boolean needsRestart;
    public volatile boolean destroyed;
    public Thread gameThread;
    public static TetrisCanvas screen;
    /**
     * Start of the game clock, moved forward by the length of each pause.
     */
    private int elapsedBase = GameApp.getTimeMillis();
    /**
     * -1 means the clock is running.
     */
    private int pauseStart = -1;
    private volatile boolean gameSuspended, suspended;
    

    /**
     * Each entry packs type in bits 48–63, x in 32–47, y in 16–31 and value in 0–15.
     */
    private long eventQueue[] = new long[8];
    private int queueSize;
    private boolean processing = false;
    public static Object eventLock = new Object();
    
    
    /**
     * Takes the oldest entry each time, shifting the rest down, until the queue is empty.
     */
    public final void processEvents()
    {
        synchronized(eventLock)
        {
            while(queueSize > 0 && !processing)
            {
                long event;
                short eventType;
                int arg1;
                short arg2lo;
                short arg2hi;
                synchronized(eventQueue)
                {
                    if(queueSize == 0) // a pause from another thread emptied it since the check above
                        break;
                    event = eventQueue[0];
                    eventType = (short)(event >>> 48);
                    // arg1 joins x and y into one int, the inverse of postEventWithValue: a value
                    // of 0x12345 was posted as x = 1 and y = 0x2345 and comes back as 0x12345.
                    // arg2lo and arg2hi are x and y on their own.
                    arg1 = (int)((event & 0xffffffff0000L) >>> 16);
                    arg2lo = (short)((event &      0xffff00000000L) >>> 32);
                    arg2hi = (short)((event &        0xffff0000L) >>> 16);

                    // The shift moves all seven later slots whether or not they hold entries.
                    if(queueSize > 1)
                        for(int i1 = 0; i1 < 7; i1++)
                            eventQueue[i1] = eventQueue[i1 + 1];

                    queueSize--;
                }
                switch(eventType)
                {
                    default:
                        break;
                    case 7: // '\007'
                        TetrisCanvas.repaintNeeded = true;
                        GameApp.getInstance().invalidate();
                        break;
                    case 8: // '\b'
                        HoverTracker.getInstance().selectCell(arg2lo, arg2hi);
                        break;
                    case 9: // '\t'
                        HoverTracker.getInstance().moveCell(arg2lo, arg2hi);
                        break;
                    case 10: // '\n'
                            HoverTracker.getInstance().deselectCell(arg2lo,arg2hi);
                        break;
                    case 5: // '\005'
                        gameSuspended = false;
                        suspended = true;
                        // Pausing marks the app suspended, which also blocks new posts except
                        // resume.
                        context.input.pause();
                        break;
                    case 6: // '\006'
                            lastTickTime = GameApp.getTimeMillis();
                            if(suspended)
                            {
                                // Resume restores the mute state recorded at pause and starts the
                                // 2000 ms forced-repaint window through lastTickTime.
                                context.input.invalidate();
                                context.input.resume();
                                VolumeManager.getInstance().setMuted(savedState);
                                try
                                {
                                    Thread.sleep(1L);
                                }
                                catch(InterruptedException interruptedexception) { }
                                suspended = false;
                                wasPaused = true;
                            }
                            break;
                    case 1: // '\001'
                        screen.onKeyCode(arg1);
                        break;
                    case 2: // '\002'
                        screen.onKeyCodeForce(arg1);
                        break;
                    case 3: // '\003'
                        TetrisCanvas.switchState(arg1);
                        break;
                    case 4: // '\004'
                        TetrisCanvas.forceState(arg1);
                        break;    
                }
            }
            processing = false;
        }
    }
    
    public final void postEvent(short event)
    {
        postEventFull(event, (short)0, (short)0, (short)0);
    }
    
    public final void postEventWithValue(short se, int i)
    {
        // The high half of the int goes into x and the low half into y, as processEvents expects
        // for arg1.
        postEventFull(se, (short)(i >>> 16), (short)(i & 0xffff), (short)0);
    }
    
    public final void postEventXY(short se, short x, short y)
    {
        postEventFull(se, x, y, (short)0);
    }
    
    public final void postEventFull(short event, short x, short y, short value)
    {
        boolean accept;
        int limit;
        // While paused, every event except resume is dropped.
        if(gameSuspended || suspended)
            if(event != 6)
                return;
        switch(event)
        {
            case 5: // '\005'
                // A pause empties the queue, so pending input is discarded and the pause entry
                // lands first. The mute save or restore happens even if the entry itself is later
                // rejected.
                gameSuspended = true;
                saveState();
                synchronized(eventQueue)
                {
                    queueSize = 0;
                }
                break;
            case 6: // '\006'
                restoreState();
                break;
        }
        accept = true;
        synchronized(eventQueue)
            {
                // Key presses (1) and hover selects (8) may fill 5 slots and other events 6,
                // keeping the last slots for pause and resume; a queue of 5 rejects another key
                // press but still accepts a repaint (7).
                switch(event)
                {
                    case 1: // '\001'
                    case 8: // '\b'
                        limit = 5;
                        if(queueSize >= limit)
                            accept = false;
                        break;
                    
                    case 5: // '\005': app pause 
                    case 6: // '\006': app resume
                        limit = 8;
                        if(queueSize >= limit)
                            accept = false;
                        break;
                    
                    default:
                        limit = 6;
                        if(queueSize >= limit)
                            accept = false;
                        break;
                    }
                // pack type, x, y and value into one entry
                if(accept)
                    eventQueue[queueSize++] = (long)event << 48 | (long)x << 32 & 0xffff00000000L | (long)y << 16 & 0xffff0000L | (long)value & 0xffffL;
            }
    }
    
    public final void initEngine()
    {
        // The context is registered before HudFactory.create runs.
        context = new GameContext();
        GameContext.instance().game = this;
        RendererRegistry.register(IntTriple.of(240, 400, 24));
        game = HudFactory.create();
    }
    
    public final void stopClock()
    {
        if(pauseStart != -1)
        {
            // Example: paused at 10000 ms and resumed at 13000 ms, elapsedBase moves 3000 ms
            // forward.
            elapsedBase = elapsedBase + (GameApp.getTimeMillis() - pauseStart);
            pauseStart = -1;
        }
    }
    
    public final int elapsedTime()
    {
        // While paused, the value stays frozen at the pause moment.
        if(pauseStart == -1)
            return GameApp.getTimeMillis() - elapsedBase;
        else
            return pauseStart - elapsedBase;
    }
    
    private final void saveState()
    {
        // If sound was already muted, playing sounds are stopped; otherwise sound is muted, and in
        // both cases the device buzzes.
        savedState = VolumeManager.getInstance().isMuted();
        if(VolumeManager.getInstance().isMuted())
            VolumeManager.getInstance().stopAll();
        else
            VolumeManager.getInstance().setMuted(true);
        Vibrator.instance().buzz();
    }
    
    private static void restoreState()
    {
        if(VolumeManager.getInstance().isMuted())
            VolumeManager.getInstance().updateAll();
        VolumeManager.getInstance().setMuted(false);
    }
    
    private void startWatchdog()
    {
        // A failure to start the watchdog is ignored, and the main loop goes on.
        try {
            Thread thread = new Thread(new GameLoop(this));
            thread.start();
        }
        catch(Exception w)
        {
            }
    }
    
    public static Engine game;
    
    public static TetrisCanvas getScreen()
    {
        return screen;
    }
}
