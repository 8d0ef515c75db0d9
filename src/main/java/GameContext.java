/*
 * Holds shared game-wide references and the random seed, reached through instance(), which returns
 * tetrispop.context; the constructor fills loadQueue from TaskQueue.
 */
import java.util.Vector;

public final class GameContext {

    public static GameContext instance() {
        return tetrispop.context;
    }

	public GameApp input;
    public Cell view;
    public GameContext() {
        loadQueue = TaskQueue.getQueue();
    }

    public int seed;
    public tetrispop game;
    public Vibrator vibrator;
    public HoverTracker hoverTracker;
    public VolumeManager media;
    public KeyMapper keyMapper;
    public Vector loadQueue;
}
