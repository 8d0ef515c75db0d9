/**
 * Keeps nine sprite layers read from data and moves each piece's block sprites into the layer
 * given by the piece's type, laying the blocks out on a 13-pixel grid. After clearSprites the
 * layer array is gone, so binding again needs a new SpriteGroup.
 */
public final class SpriteGroup
{
    public Board board;
    public SpriteGroup2[] sprites = null;

    public final void refreshAll(LayerManager2 collection, byte type)
    {
        // Rebinds only the pieces whose type matches type.
        for(Piece token = collection.first(); token != null; token = token.otherPiece)
        {
        	if(token.hasType(type))
        		setPosition(token, type);
        }
    }

    public final void applyState(Piece piece, byte type)
    {
        setPosition(piece, type);
        layoutSprites(piece);
    }

    public final void setVisible(boolean visible)
    {
        sprites[0].setVisible(visible);
        sprites[5].setVisible(visible);
        sprites[6].setVisible(visible);
        sprites[8].setVisible(visible);
    }

    /**
     * Blocks sit on 13-pixel cells offset by two: localY 1 gives (1+2)*13 = 39, or 33 for kinds 0
     * and 3, and localX 0 gives 26, plus 6 for any kind but 0.
     */
    private void layoutSprites(Piece token)
    {
        for(BoardCell entry = token.getBlocks(); entry != null; entry = entry.next)
        {
            int y = (entry.localY + 2) * 13;
            short offset = (short)y;
            // kinds 0 and 3 are shifted up by half a cell
            if(token.getKind() == 0 || token.getKind() == 3)
            {
                offset = (short)(y - 6);
            }
            y = (entry.localX + 2) * 13;
            short height = 0;
            if(token.getKind() != 0)
            {
                height = 6;
            }
            entry.sprite.setPosition(offset, (short)(y + height));
        }
    }

    public SpriteGroup(Board board)
    {
        this.board = board;
        sprites = new SpriteGroup2[9];
    }

    public final void readSprites(DataReader in)
    {
        // the nine piece sprites start at entry 49
        in.nextIndex = 49;
        
        for(int i = 0; i < 9; i++)
            sprites[i] = SpriteGroup2.fromObject(in.get(-1));
    }

    /**
     * Unbinds the sprite of every marked cell in board rows 20 to 39, columns 0 to 9, then drops
     * the layers.
     */
    public final void clearSprites()
    {
        for(int col = 0; col < 20; col++)
        {
            SlotSet set = board.getRow(col + 20);
            if(set.hasAny())
            {
                for(int row = 0; row < 10; row++)
                {
                    if(!set.isMarked(row))
                        continue;
                    unbindSprite(set.getSlot(row).sprite);
                }

            }
        }

        sprites = null;
    }

    public final SpriteGroup2 getSprite(byte index)
    {
        return sprites[index];
    }

    public final void bindSprite(Cell target, byte index)
    {
        target.setParent(sprites[index]);
    }

    public static void unbindSprite(Cell target)
    {
        target.setParent((SpriteGroup2)null);
    }

    /**
     * Records the type and moves every block sprite into that layer, so type must lie within 0 to
     * 8.
     */
    public final void setPosition(Piece token, byte type)
    {
        token.type = type;
        for(BoardCell entry = token.getBlocks(); entry != null; entry = entry.next)
            bindSprite(entry.sprite, type);

    }

    public final void resetPiece(Piece token)
    {
        token.type = -1;
        for(BoardCell entry = token.getBlocks(); entry != null; entry = entry.next)
            unbindSprite(entry.sprite);

    }

    public final void resetAll(LayerManager2 collection)
    {
        // Only pieces with type -1, as left by resetPiece, are put into layer 3.
        for(Piece token = collection.first(); token != null; token = token.otherPiece)
        {
            if(!token.hasType((byte)-1))
                continue;
            setPosition(token, (byte)3);
        }

    }

    public final void refreshAllTypes(LayerManager2 collection)
    {
        for(Piece token = collection.first(); token != null; token = token.otherPiece)
            setPosition(token, token.type);

    }

}
