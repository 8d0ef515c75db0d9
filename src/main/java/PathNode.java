/**
 * Search node at grid (x, y); cost starts at 401 until findPath lowers it, and parent points one
 * step back along the route.
 */
public final class PathNode {
  public int x;
  public int y;
  public int cost = 401;
  public PathNode parent;

  public final boolean isCheaperThan(PathNode other) {
    if (cost < other.cost) {
      return true;
    }
    return false;
  }

  public PathNode(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
