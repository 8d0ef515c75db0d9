import java.util.Vector;

// Static helpers for the Vector of deferred DataReader loads (GameContext.loadQueue) that TaskQueue runs.
public final class ObjectVectorUtil
{
    public static Vector newVector()
    {
        return new Vector();
    }

    public static boolean isEmpty(Vector vector)
    {
        return vector.isEmpty();
    }

    /**
     * Every element is cast to DataReader, so any other object in the vector throws
     * ClassCastException here.
     */
    public static DataReader getAy(int index, Vector vector)
    {
        return (DataReader)vector.elementAt(index);
    }

    public static void addAy(DataReader reader, Vector vector)
    {
        vector.addElement(reader);
    }

    public static void removeAy(DataReader reader, Vector vector)
    {
        // Only the first equal element is removed. An absent reader leaves the vector unchanged.
        vector.removeElement(reader);
    }
}
