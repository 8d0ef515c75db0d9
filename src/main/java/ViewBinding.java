/**
 * Wraps a cache entry acquired with id 0, whose holder entry 0 is an ImageSprite. load must run
 * first, because every other method reads handle. attach puts the sprite under the Engine instance
 * or detaches it. isActiveTarget is true only when the entry is loaded and the sprite's parent is
 * the Engine.
 */
public final class ViewBinding
{
    public TileSlot handle;
    
    public final boolean isLoaded() {
        return ObjectCache.isLoaded(this.handle);
    }
    
    public final void sendPoint(final short x, final short y) {
        ImageSprite.fromObject(this.handle.holder.get(0)).setPosition(x, y);
    }
    
    public final void attach(final boolean attached) {
        final Cell cell = ImageSprite.fromObject(this.handle.holder.get(0));
        if (attached) {
            cell.setParent(Engine.getInstance());
        }
        else {
            cell.setParent((SpriteGroup2)null);
        }
    }
    
    public final boolean isActiveTarget() {
        // isLoaded is checked first, so the holder is not read before the entry is loaded.
        return this.isLoaded() && ImageSprite.fromObject(this.handle.holder.get(0)).parent == Engine.getInstance();
    }
    
    public final void load() {
        this.handle = ObjectCache.acquire(0);
    }
}
