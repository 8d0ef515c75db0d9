/**
 * Plays a random sequence of 128 key codes by sending key messages to the engine's current node,
 * one message each time a random countdown expires. start sets the level, builds the sequence and
 * registers a controller whose target is this game. onFrame counts down only while active. stop
 * clears active and level and unregisters the controller. At level 0 the sequence is rebuilt and
 * replayed when it ends; at any other level the game stops.
 */
public final class PatternMemoryGame extends BaseState
{

    public final void onFrame(int i, int j)
    {
        if (active)
        {
            // j is subtracted each frame, and the timer is refilled with a random value from 0 to
            // 100.
            timer -= j;
            if (timer < 0)
            {
                Cell view = Engine.getInstance().currentNode;
                int key = sequences[level][step];
                // Alternates between the two key messages, advancing once per pair
                if (showing)
                {
                    // Each key is sent as -119 first and then -121, because showing starts out
                    // false.
                    view.dispatchEvent(view, -121, key);
                    showing = false;
                    step++;
                } else
                {
                    view.dispatchEvent(view, -119, key);
                    showing = true;
                }
                randomizeTimer();
                // step reaches 128 after the last key's second message.
                if (step >= 128)
                {
                    if (level == 0)
                    {
                        reset();
                    } else
                    {
                        stop();
                    }
                }
            }
        }
    }

    public final void stop()
    {
        active = false;
        level = -1;
        controller.unregister();
    }

    private void reset()
    {
        step = 0;
        randomizeTimer();
        generateSequence();
    }

    public final void start(int i)
    {
        active = true;
        level = i;
        reset();
        controller.register();
    }

    private void generateSequence()
    {
        // The engine seed is reset before each new sequence.
        Engine.initSeed();
        for (int i = 0; i < 128; i++)
        {
            // The random value minus one indexes the six symbols, which hold 1 to 6.
            int j = symbols[RandomUtil.randomShort((short)1, (short)6) - 1];
            sequences[0][i] = j;
        }

    }

    private void randomizeTimer()
    {
        timer = RandomUtil.randomShort((short)0, (short)100);
    }

    public PatternMemoryGame()
    {
        sequences = (int[][])null;
        symbols = (int[])null;
        level = -1;
        sequences = new int[1][128];
        symbols = new int[6];
        symbols[0] = 1;
        symbols[1] = 2;
        symbols[2] = 3;
        symbols[3] = 4;
        symbols[4] = 5;
        symbols[5] = 6;
        controller = new DelegatingView();
        controller.target = this;
    }

    public boolean showing;
    public int step;
    public DelegatingView controller;
    public boolean active;
    public int sequences[][];
    public int timer;
    public int symbols[];
    public int level;
}
