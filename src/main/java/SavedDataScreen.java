/**
 * A Cell that fills its bounds with fillRect, passing the three shorts held in data. readState
 * reads the base cell state and then the triple. On channel 8, onShow either copies the sprite's
 * rect into data or pushes data into the sprite; every other channel goes to the base class.
 */
public final class SavedDataScreen extends Cell
{
    public short[] data;
    
    public SavedDataScreen() {
        this.data = ShortTriple.newShortTriple();
    }
    
    public final void readState(final DataReader dataReader) {
        super.readFrom(dataReader);
        ShortTriple.readTriple(dataReader, this.data);
    }
    
    public final void onShow(final int channel, final boolean animate, final AnimatedSprite animatedSprite) {
        switch (channel) {
            default: {
                super.onShow(channel, animate, animatedSprite);
                break;
            }
            case 8: {
                // When animate is set, the values flow from the sprite into this cell; otherwise
                // they flow from this cell back to the sprite.
                if (animate) {
                    this.setData(animatedSprite.getRect());
                    break;
                }
                animatedSprite.setRect(this.data);
                break;
            }
        }
    }
    
    public static SavedDataScreen asSavedDataScreen(final Object o) {
        return (SavedDataScreen)o;
    }
    
    private void render(final RectPacker painter, final short x, final short y, final short w, final short h) {
        painter.fillRect(x, y, w, h, ShortTriple.getX(this.data), ShortTriple.getY(this.data), ShortTriple.getZ(this.data));
    }
    
    /**
     * Copies and invalidates only when the values differ, so repeated equal updates cause no
     * redraw.
     */
    public final void setData(final short[] array) {
        if (!ShortTriple.equalsTriple(array, this.data)) {
            ShortTriple.copyTriple(array, this.data);
            this.invalidate();
        }
    }
    
    /**
     * Starts with a fresh triple from the no-argument constructor before it joins the parent
     * group.
     */
    public SavedDataScreen(final SpriteGroup2 spriteGroup2) {
        this();
        this.setParent(spriteGroup2);
    }
    
    public final void draw(final RectPacker painter) {
        this.render(painter, this.posX, this.posY, this.width, this.height);
    }
}
