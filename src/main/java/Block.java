/**
 * Piece whose type byte picks a capability bitmask: applyType stores the kind in the blocks and
 * derives the mask, which canSpawn (bit 8) and isGrounded (bit 4) test. Its kind is fixed at -2
 * and canPlace accepts every position.
 */
public final class Block extends Piece {

    public final void applyType(byte type) {
        getBlocks().setKind(type);
        mask = maskFor(type);
    }

    /**
     * Types 0–6 and 14 give 8, types 9–11, 13, 15 and 16 give 4, and any other type, such as 7,
     * gives 0, so both tests fail.
     */
    private int maskFor(byte type) {
        int mask = 0;

        switch (type) {
        default:
            break;

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 14:
            mask = 8;
            break;

        case 9:
        case 10:
        case 11:
        case 13:
        case 15:
        case 16:
            mask = 4;
            break;
        }

        return mask;
    }

    private Block(Board board, int size) {
        super(board, size);
        mask = 0;
    }

    public Block(Board board) {
        this(board, 1);
    }

    public final boolean canSpawn() {
        if ((mask & 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isGrounded() {
        if ((mask & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    public final byte getKind() {
        return -2;
    }

    public final boolean canPlace(int i, int j, int k) {
        return true;
    }

    public int mask;
}
