/**
 * A piece made of BoardCell blocks on a Board, kept in blocks and addressed by slot. Moves and
 * rotations are tested first (canMoveBy, or canPlace with the kick offsets in tryRotateTo) and
 * then applied to posX, posY, rotation and every block. cells records, per slot, which neighbours
 * of a block belong to the piece; updateCellFlags rebuilds it, isFreeAt reads it for the current
 * rotation, and shedBlocks uses it to split isolated blocks into single-block copies through
 * lockOn. applyBlocks writes the blocks onto the board; subclasses supply canPlace, getKind,
 * canSpawn and isGrounded.
 */
public abstract class Piece {
    // wall-kick offsets, indexed by (rotation * 5 + attempt) * 2 as dx, dy pairs
    public static int[] rotationKicksA;
    public static int[] rotationKicksB;
    /**
     * Four bytes, one per slot, each holding the same four-bit neighbour mask in both nibbles so
     * that shifting by the rotation reads it rotated; block slots must therefore be 0 to 3.
     */
    public byte[] cells;
    public int dropCounter;
    public boolean softDrop;
    public boolean frozen;
    public boolean moved;
    public Piece linkedPiece;
    public boolean settled;
    public int posY;
    public int size;
    public Piece otherPiece;
    public int posX;
    public byte type;
    /**
     * Must be set by selectKickTable before tryRotateTo reads it.
     */
    public int[] kickTable;
    public Board board;
    public ItemList2 blocks;
    public int rotation;
    // a number the mode carries on the piece (DropSpeed: its drop value)
    public int value;

    public final void release()
    {
        freeBlocks();
    }

    public Piece(Board board, int size)
    {
        cells = new byte[4];
        this.board = board;
        posX = -1;
        posY = -1;
        rotation = 0;
        type = -1;
        this.size = size;
        createBlocks(size);
        blocks.head().localY = 0;
        blocks.head().localX = 0;
    }

    public final void selectKickTable()
    {
        // The base getKind returns -1, so only a subclass reporting kind 0 gets rotationKicksB.
        kickTable = getKind() != 0 ? rotationKicksA : rotationKicksB;
    }

    public final void createBlocks(int size)
    {
        blocks = new ItemList2();
        for(int i = size - 1; i >= 0; i--)
            blocks.create(
                    board, this).slot = i;

    }

    public final void freeBlocks()
    {
        blocks.clear();
        blocks = null;
    }

    public final void copyFrom(Piece other)
    {
        board = other.board;
        rotation = other.rotation;
        setPosition(other.posX, other.posY);
        size = other.size;
        settled = other.settled;
        type = other.type;
        BoardCell self;
        // Blocks are matched by slot, so this piece needs a block for every slot the other has;
        // each sprite is set to the other block's kind and reattached under its view.
        for(BoardCell o = other.getBlocks(); o != null; o = o.next)
        {
            int id = o.slot;
            self = blocks.findById(id);
            cells[id] = other.cells[id];
            byte kind = o.getSpriteKind();
            self.setSprite(kind, ShapeMenu.shapeFor(kind));
            self.sprite.setParent(o.getView());
        }

    }

    public boolean canSpawn()
    {
        return true;
    }

    public boolean isGrounded()
    {
        return false;
    }

    public byte getKind()
    {
        return -1;
    }

    public abstract boolean canPlace(int dx, int dy, int rotation);

    public final boolean canMoveBy(int stepX, int stepY)
    {
        BoardCell c = blocks.head();
        if(c == null)
            return false;
        // A block that cannot move still passes when its stored mask includes the step's
        // direction, that is when isFreeAt is false.
        for(; c != null; c = c.next)
            if(!c.canMove(stepX, stepY) && isFreeAt(c.slot, stepX, stepY))
                return false;

        return true;
    }

    public final BoardCell getBlocks()
    {
        return blocks.head();
    }

    public final byte getColor()
    {
        return blocks.head().kind;
    }

    public final BoardCell getBlock(int slot)
    {
        return blocks.findById(slot);
    }

    public final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
        BoardCell c = blocks.head();
        while (c != null) {
            c.placeAt(x + c.rotatedX(), y + c.rotatedY());
            c = c.next;
        }
    }

    public final byte getCellBits(int slot, int shift)
    {
        return (byte)(cells[slot] >> shift & 0xf);
    }

    public static boolean inBounds(int x, int y)
    {
        return x >= 0 && x < 4 && y >= 0 && y < 4;
    }

    /**
     * Directions combine as bits: negative x 1, positive y 2, positive x 4, negative y 8, so a
     * step of (-1, -1) gives 9 and no step gives 0.
     */
    public static int getDirectionMask(int stepX, int stepY)
    {
        if(stepX < 0 && stepY < 0)
            return 9;
        if(stepX > 0 && stepY < 0)
            return 12;
        if(stepX < 0 && stepY > 0)
            return 3;
        if(stepX > 0 && stepY > 0)
            return 6;
        if(stepX > 0)
            return 4;
        if(stepX < 0)
            return 1;
        if(stepY > 0)
            return 2;
        return stepY >= 0 ? 0 : 8;
    }

    public final void resetRotation()
    {
        rotation = 0;
    }

    public final boolean tryMove(int stepX, int stepY)
    {
        if(!canMoveBy(stepX, stepY))
            return false;
        else
        {
            move(stepX, stepY);
            moved = true;
            return true;
        }
    }

    public final void move(int stepX, int stepY)
    {
        posX += stepX;
        posY += stepY;
        BoardCell c = blocks.head();
        while (c != null) {
            c.shift(stepX, stepY);
            c = c.next;
        }
    }

    public final boolean tryRotate(boolean counterClockwise)
    {
        int toRotation;
        // Counter-clockwise adds one and wraps 3 to 0; the other way subtracts one and wraps 0 to
        // 3.
        if(counterClockwise)
            toRotation = rotation < 3 ? rotation + 1 : 0;
        else
            toRotation = rotation > 0 ? rotation - 1 : 3;
        return tryRotateTo(toRotation);
    }

    public final boolean applyBlocks()
    {
        boolean toppedOut = true;
        settled = true;
        softDrop = false;
        BoardCell c = blocks.head();
        while(c != null)
        {
            int sx = c.row;
            // Blocks at row 40 or beyond are not written; the result stays true only if no written
            // block has a row of 20 or more, so rows 18 and 19 return true while rows 19 and 20
            // return false.
            if(sx < 40)
            {
                int sy = c.col;
                board.addPieceAt(sx, sy, c);
                if(sx >= 20)
                    toppedOut = false;
            }
            c = c.next;
        }

        return toppedOut;
    }

    public final void spawn()
    {
        setPosition(board.getBottom(), 19);
        softDrop = false;
        settled = false;
    }

    public final boolean canFall(boolean flag)
    {
        // A piece that has moved or is grounded never falls here; with flag set it also needs
        // canSpawn.
        if(moved || isGrounded())
            return false;
        if(flag)
            return canSpawn();
        else
            return true;
    }

    public final void shedBlocks()
    {
        BoardCell c = blocks.head();
        // Stops once a single block remains; the successor is saved before transferBlock so the
        // walk continues from it.
        while(c != null && size > 1)
        {
            BoardCell nb = c.next;
            // Only an active block with no recorded neighbours is split off, and only when its row
            // is not set in the board's clearMask.
            if(canSettle(c))
            {
                int row = c.row;
                if(!Board.checkBit(board.clearMask, row))
                {
                    Piece split = board.copyPiece(this);
                    transferBlock(split, c);
                }
            }
            c = nb;
        }
    }

    public final void decrementSize()
    {
        size--;
    }

    // stores for each cell which of its four neighbours belong to this piece
    public final void updateCellFlags()
    {
        // The grid is indexed from local coordinate -1, so every active block's localX and localY
        // must lie in -1 to 2.
        boolean[][] grid = new boolean[4][4];
        for(int r = 0; r < 4; r++)
        {
            for(int c = 0; c < 4; c++)
                grid[r][c] = false;

        }

        for(BoardCell n = blocks.head(); n != null; n = n.next)
        {
            int r = n.localY + 1;
            int c = n.localX + 1;
            if(n.isActive())
                grid[r][c] = true;
        }

        BoardCell o = blocks.head();
        do
        {
            if(o == null)
                break;
            int slot = o.slot;
            if(!o.isActive())
            {
                cells[slot] = 0;
            } else
            {
                int r = o.localY + 1;
                int c = o.localX + 1;
                byte flags = 0;
                // Each neighbour's bit goes into both nibbles: c - 1 gives 0x88, r + 1 gives 0x44,
                // c + 1 gives 0x22, r - 1 gives 0x11.
                if(inBounds(r, c - 1) && grid[r][c - 1])
                    flags |= 0x88;
                if(inBounds(r + 1, c) && grid[r + 1][c])
                    flags |= 0x44;
                if(inBounds(r, c + 1) && grid[r][c + 1])
                    flags |= 0x22;
                if(inBounds(r - 1, c) && grid[r - 1][c])
                    flags |= 0x11;
                cells[slot] = flags;
            }
            o = o.next;
        } while(true);
    }

    public final boolean isFreeAt(int slot, int dx, int dy)
    {
        int dir = getDirectionMask(dx, dy);
        // Example: a block with only the c - 1 neighbour stores 0x88, read as 8 at rotation 0, 4
        // at 1, 2 at 2 and 1 at 3, so a step with mask 4 counts as free except at rotation 1.
        return (dir & getCellBits(slot, rotation)) == 0;
    }

    public final boolean hasType(byte type)
    {
        return this.type == type;
    }

    public final void setType(byte kind)
    {
        BoardCell b = getBlocks();
        SpriteFrames frames = ShapeMenu.shapeFor(kind);
        while(b != null)
        {
            b.setSprite(kind, frames);
            b = b.next;
        }
    }

    public final boolean canSettle(BoardCell block)
    {
        return block.isActive() && cells[block.slot] == 0;
    }

    public final void transferBlock(Piece other, BoardCell block)
    {
        // The copy keeps only this slot and writes it into its board row; this piece then hands
        // the block to blocks.update, shrinks and recomputes its flags.
        other.lockOn(block.slot);
        blocks.update(block);
        decrementSize();
        updateCellFlags();
    }

    public boolean tryRotateTo(int toRotation)
    {
        for(int attempt = 0; attempt < 5; attempt++)
        {
            int fromKickX = getKickX(attempt, rotation);
            int fromKickY = getKickY(attempt, rotation);
            int toKickX = getKickX(attempt, toRotation);
            int toKickY = getKickY(attempt, toRotation);
            int dx = fromKickX - toKickX;
            int dy = fromKickY - toKickY;
            // Shifts by the difference of the two rotations' kicks: with rotationKicksA from
            // rotation 0 to 1, attempt 1 reads (0, 0) and (1, 0), giving dx -1, dy 0. The first
            // placeable attempt wins; if all five fail nothing changes.
            if(canPlace(dx, dy, toRotation))
            {
                rotation = toRotation;
                setPosition(posX + dx, posY + dy);
                return true;
            }
        }

        return false;
    }

    public final int getKickX(int attempt, int rotation)
    {
        return kickTable[rotation * 5 * 2 + attempt * 2];
    }

    public final int getKickY(int attempt, int rotation)
    {
        return kickTable[rotation * 5 * 2 + attempt * 2 + 1];
    }

    public final void lockOn(int slot)
    {
        size = 1;
        BoardCell n = blocks.head();
        while(n != null)
        {
            BoardCell nn = n.next;
            // Every block but the kept slot is handed to blocks.update, and the survivor is
            // written into board row cell.row at column cell.col.
            if(n.slot != slot)
                blocks.update(n);
            n = nn;
        }
        updateCellFlags();
        BoardCell cell = getBlock(slot);
        int x = cell.col;
        int y = cell.row;
        board.getRow(y).setSlot(x, cell);
    }

    static {
        rotationKicksA = (new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, -2, 1, -2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -1, 1, 0, -2, -1, -2
        });
        rotationKicksB = (new int[] {0, 0, -1, 0, 2, 0, -1, 0, 2, 0, -1, 0, 0, 0, 0, 0, 0, -1, 0, 2, -1, -1, 1, -1, -2, -1, 
            1, 0, -2, 0, 0, -1, 0, -1, 0, -1, 0, 1, 0, -2
        });
    }
}
