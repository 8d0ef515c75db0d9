/**
 * Reads ints from a cached record laid out as 8 root slots. Each root slot is a count followed by
 * that many entries, and each entry is a size followed by size pairs of ints. The call order is
 * loadSource, then loadTable, then the read methods; release returns the cached source. loadTable
 * records where each root starts so reads can reach an entry by skipping whole entries.
 */
public final class TreeReader {
  public DataReader reader;
  public TileSlot source;
  public int[] offsets = null;

  public final void release() {
    if (source != null) {
      ObjectCache.release(source);
      source = null;
    }

    return;
  }

  public final boolean hasData() {
    if (source == null || !source.isActive()) {
      return false;
    }
    return true;
  }

  public final int readRoot(int slot) {
    return reader.getInt(offsets[slot]);
  }

  /**
   * Returns the size field of the given entry.
   */
  public final int readAt(int rootSlot, int branchIndex) {
    int offset = walkTo(rootSlot, branchIndex);
    return reader.getInt(offset);
  }

  public final int readLeaf(int rootSlot, int branchIndex, int childIndex) {
    return reader.getInt(offsetOf(rootSlot, branchIndex, childIndex));
  }

  public final int readAlt(int rootSlot, int branchIndex, int childIndex) {
    return reader.getInt(offsetAfter(rootSlot, branchIndex, childIndex));
  }

  /**
   * Starts at the root's count and skips whole entries of 1 + 2 × size ints, returning the offset
   * of entry targetLevel's size field. With entry 0 of size 2 at o + 1, entry 1's size sits at o +
   * 6.
   */
  private int walkTo(int rootSlot, int targetLevel) {
    int current = offsets[rootSlot];
    int level = 0;
    while (level < targetLevel) {
      int size = reader.getInt(current + 1);
      current += 1 + size * 2;
      level++;
    }

    current++;
    return current;
  }

  /**
   * Offset of the first int of pair childIndex within the entry; offsetAfter gives the pair's
   * second int.
   */
  private int offsetOf(int rootSlot, int branchIndex, int childIndex) {
    int base = walkTo(rootSlot, branchIndex);
    return base + 1 + 2 * childIndex;
  }

  private int offsetAfter(int rootSlot, int branchIndex, int childIndex) {
    return offsetOf(rootSlot, branchIndex, childIndex) + 1;
  }

  /**
   * Starts at offset 1, so the int at offset 0 is not part of the table; each slot's offset points
   * at its count.
   */
  public final void loadTable() {
    DataReader reader = source.holder;
    int offset = 1;
    offsets = new int[8];
    for (int slot = 0; slot < 8; slot++) {
      int count = reader.getInt(offset);
      offsets[slot] = offset;
      offset++;
      for (int entry = 0; entry < count; entry++) {
        int size = reader.getInt(offset);
        offset += 1 + size * 2;
      }
    }

    this.reader = reader;
  }

  public final void loadSource() {
    source = ObjectCache.acquire(1441836);
  }
}
