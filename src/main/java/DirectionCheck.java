/**
 * Four-cell piece of kind 5.
 */
public final class DirectionCheck extends Piece
{
    
    public final byte getKind()
    {
        return 5;
    }
    
    public final boolean canPlace(int dx, int dy, int rotation)
    {
        Board b = board;
        int nx = posX + dx;
        int ny = posY + dy;
        
        // Each rotation rejects a position whose cells would cross the side bounds or reach the
        // getTop limit, or whose neighbour cells are occupied. The bounds differ per case because
        // the cells extend to different sides in each rotation.
        switch (rotation)
        {
            case 0:
                if (nx <= b.getLeft() + 1 || nx >= b.getRight() - 1 || ny >= b.getTop() || b.isOccupied(nx,ny - 1) || b.testBits(7,nx - 1,ny))
                {
                    return false;
                }
                break;
            
            case 1:
                if (nx <= b.getLeft() + 0 || nx >= b.getRight() - 1 || ny >= b.getTop() - 1 || b.isOccupied(nx,ny - 1) || b.testBits(3,nx,ny)
                    || b.isOccupied(nx,ny + 1))
                {
                    return false;
                }
                break;
            
            case 2:
                if (nx <= b.getLeft() + 1 || nx >= b.getRight() - 1 || ny >= b.getTop() - 1 || b.testBits(7,nx - 1,ny) || b.isOccupied(nx,ny + 1))
                {
                    return false;
                }
                break;
            
            case 3:
                if (nx <= b.getLeft() + 1 || nx >= b.getRight() || ny >= b.getTop() - 1 || b.isOccupied(nx,ny - 1) || b.testBits(3,nx - 1,ny)
                    || b.isOccupied(nx,ny + 1))
                {
                    return false;
                }
                break;
            
        }
        
        return true;
    }

    public DirectionCheck(Board board)
    {
        // Passes 4 to the base constructor. The constructor below then sets up four blocks.
        this(board, 4);
    }
    
    private DirectionCheck(Board board, int kind)
    {
        super(board,kind);
        
        // The three blocks after the first get local offsets (-1,0), (0,-1) and (0,1). All four
        // blocks get kind 5 to match getKind.
        BoardCell reserved = getBlocks();
        BoardCell cell;
        
        reserved.setKind((byte) 5);
        cell = reserved.next;
        
        cell.setKind((byte) 5);
        cell.localY = (byte) 0;
        cell.localX = -1;
        cell = cell.next;
        
        cell.setKind((byte) 5);
        cell.localY = -1;
        cell.localX = (byte) 0;
        cell = cell.next;
        
        cell.setKind((byte) 5);
        cell.localY = 1;
        cell.localX = (byte) 0;
    }
}
