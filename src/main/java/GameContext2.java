/**
 * Fixed-size ring of piece slots for a player: reset allocates capacity empty slots, and getSlot
 * wraps with modulo, so with capacity 4 and head 3, getSlot(2) reads slot 1. reset must run before
 * getSlot, since slots starts null.
 */
public class GameContext2 {

    public GameContext2(TetrisPlayer e)
    {
        slots = null;
        owner = e;
    }
    
    public void reset(int i)
    {
        capacity = i;
        slots = new Piece[capacity];
        for(int j = 0; j < capacity; j++)
            slots[j] = null;
    }

    // ring buffer lookup relative to head
    public final Piece getSlot(int i)
    {
        return slots[(head + i) % capacity];
    }

    public Piece getCurrent()
    {
        return null;
    }
    public TetrisPlayer owner;
    public Piece slots[];
    public int capacity;
    public int head;
}
