/*
 * Wraps a Vector of cells with access by index.
 */
import java.util.Vector;

public final class ItemList {
  public Vector items;

  public ItemList() {
    this(0, 32);
  }

  /**
   * Starts with no capacity and grows by 32 elements each time it fills.
   */
  private ItemList(int initialCapacity, int growthBy) {
    items = new Vector(initialCapacity, growthBy);
  }

  public static int defaultIndex() {
    return 0;
  }

  public final int size() {
    return items.size();
  }

  public final Cell getItem(int index) {
    return (Cell) items.elementAt(index);
  }
}
