/**
 * Tracks one input mode and, on each real change, sends that mode's key bindings to the engine
 * through setKey, returning the previous mode so a caller can restore it. The constructor starts
 * at 0 and then switches to 3, so a new object always applies mode 3's bindings once.
 */
public final class Audio {

    public Audio()
    {
        mode = 0;
        setMode(3);
    }
    
    public final int setMode(int i)
    {
        int j = mode;
        mode = i;
        // Bindings are sent only on a change, so calling setMode(3) twice touches the engine once.
        if(i != j)
        {
            GameApp igameapp = Engine.getInstance();
            if(i == 3)
                igameapp.setKey(20, 5);
            else
            if(i == 2)
            {
                igameapp.setKey(9, 9);
                igameapp.setKey(11, 11);
                igameapp.setKey(12, 12);
                igameapp.setKey(13, 13);
                igameapp.setKey(15, 15);
                igameapp.setKey(20, 0);
            } else
            if(i == 1)
            {
                igameapp.setKey(7, 7);
                igameapp.setKey(8, 8);
                igameapp.setKey(9, 9);
                igameapp.setKey(10, 10);
                igameapp.setKey(11, 11);
                igameapp.setKey(12, 12);
                igameapp.setKey(13, 13);
                igameapp.setKey(14, 14);
                igameapp.setKey(15, 15);
                igameapp.setKey(16, 16);
            }
            // This test runs after the chain above, so every mode except 4 gets keys 26 and 27 set
            // to 5 and 6, and mode 4 sets both to 0.
            if(i == 4)
            {
                igameapp.setKey(26, 0);
                igameapp.setKey(27, 0);
            } else
            {
                igameapp.setKey(26, 5);
                igameapp.setKey(27, 6);
            }
        }
        return j;
    }

    public int mode;
}
