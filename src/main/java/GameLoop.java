/**
 * Runs as a thread body that reads GameApp.getTimeMillis() every 100 ms and, when two readings are
 * further apart than the shared threshold (2000 at start), calls startClock with the earlier time,
 * then pauseGame and resumeGame on the game. The loop ends when the game reports destroyed or the
 * sleep is interrupted; run needs the constructor that supplies the game.
 */
public final class GameLoop
    implements Runnable
{

    public GameLoop()
    {
    }

    public static int getThreshold()
    {
        synchronized(lock)
        {
            threshold = threshold;
        }
        return threshold;
    }

    public final void run()
    {
        try
        {
            lastTime = GameApp.getTimeMillis();
            do
            {
                if(game.destroyed)
                    break;
                int now = GameApp.getTimeMillis();
                // a gap longer than the threshold restarts the game clock
                if(now - lastTime > getThreshold())
                {
                    game.startClock(lastTime);
                    game.pauseGame();
                    game.resumeGame();
                }
                lastTime = now;
                Thread.sleep(100L);
            } while(true);
        }
        catch(InterruptedException ignored) { }
    }

    public GameLoop(tetrispop game)
    {
        this.game = game;
    }

    private tetrispop game;
    private int lastTime;
    private static int threshold = 2000;
    private static Object lock = new Object();

}
