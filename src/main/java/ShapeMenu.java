/**
 * A 13 by 13 scrolling sprite that shows one shape's frames. Event 102 with its flag set selects
 * the shape named by the sprite's x. shapeFor acquires cached resource 1474605, reads item shape
 * from it and releases it again.
 */
public final class ShapeMenu extends ScrollingMap {

	public final void clearAll() {
		setParent((SpriteGroup2) null);
		map = null;
	}

	public Widget leftButton;
	public Widget rightButton;
	public byte index = -1;

	public ShapeMenu() {
		rightButton = new Widget();
		rightButton.bind(this, 7);
		leftButton = new Widget();
		leftButton.bind(this, 102);
		setSize((short) 13, (short) 13);
	}

	public final void onShow(int i, boolean flag, AnimatedSprite sprite) {
		if (i == 102) {
			if (flag) {
				byte k = (byte) sprite.getX();
				select(k, shapeFor(k));
			}
		} else {
			super.onShow(i, flag, sprite);
		}
	}

	public final void select(byte newIndex, SpriteFrames frames) {
		// Skips the update when the frames are unchanged, unless none are set; a repeated index
		// with the same frames does nothing.
		if (map != frames || map == null) {
			index = newIndex;
			map = frames;
			invalidate();
		}
	}

	public static SpriteFrames shapeFor(byte shape) {
		TileSlot slot = ObjectCache.acquire(1474605);
		SpriteFrames frames = SpriteFrames.castFrom(slot.holder.get(0 + shape));
		ObjectCache.release(slot);
		return frames;
	}
}
