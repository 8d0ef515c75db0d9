/*
 * Each helper forwards to one java.util.Vector call. getEg casts the element to Observer, so a
 * vector holding anything else fails there with a ClassCastException.
 */
import java.util.Vector;

// Vector helpers for lists of observers (ChildGroup's children, SlotTable2's slots): the one VectorUtil.
public final class EgVectorUtil
{
    public static Vector newVector()
    {
        return new Vector();
    }

    public static int sizeOf(Vector v)
    {
        return v.size();
    }

    public static Observer getEg(int i, Vector v)
    {
        return (Observer)v.elementAt(i);
    }

    public static void setEg(Observer o, int i, Vector v)
    {
        v.setElementAt(o, i);
    }

    public static void addEg(Observer o, Vector v)
    {
        v.addElement(o);
    }

    /**
     * Matches by equals and returns the first hit, or -1 when absent.
     */
    public static int indexOfEg(Observer o, Vector v)
    {
        return v.indexOf(o);
    }

    /**
     * Later elements shift down by one index.
     */
    public static void removeEgAt(int i, Vector v)
    {
        v.removeElementAt(i);
    }

    /**
     * Growing pads with null entries, and shrinking drops the tail.
     */
    public static void setSize(int n, Vector v)
    {
        v.setSize(n);
    }

    // count (packed short), then one object per element
    public static void loadFromAy(DataReader reader, Vector v)
    {
        // Elements are appended after any already present, and a count of zero or less adds
        // nothing.
        int n = reader.readShort();
        for(int i = 0; i < n; i++)
            v.addElement(Observer.cast(reader.readObject((byte)0, true, false)));
    }
}
