/*
 * Static helpers for a Vector of DataReader tasks. enqueue marks a task pending before appending
 * it. runAll processes tasks in order: it restores the head task and removes it only once isDone
 * reports true. It stops at the first task still unfinished, so later tasks wait behind it.
 */
import java.util.Vector;

public final class TaskQueue
{
    public static void remove(final DataReader dataReader, final Vector vector) {
        ObjectVectorUtil.removeAy(dataReader, vector);
    }
    
    public static void runAll(final Vector vector) {
        // An empty vector returns at once. Each finished task is removed, so the next one moves to
        // index 0.
        while (!ObjectVectorUtil.isEmpty(vector)) {
            final DataReader task = ObjectVectorUtil.getAy(0, vector);
            task.restore();
            if (!task.isDone()) {
                return;
            }
            ObjectVectorUtil.removeAy(task, vector);
        }
    }
    
    public static void enqueue(final DataReader dataReader, final Vector vector) {
        dataReader.markPending();
        ObjectVectorUtil.addAy(dataReader, vector);
    }
    
    public static Vector getQueue() {
        return ObjectVectorUtil.newVector();
    }
}
