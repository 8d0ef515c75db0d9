/**
 * Deals pieces of seven kinds in shuffled bags of seven, keeping the next piece already spawned in
 * slots[0]. reset shuffles and spawns the first piece; each getCurrent returns the spawned piece
 * and spawns the next from the bag, reshuffling once all seven are used.
 */
public final class ShuffleBag extends GameContext2 {

    public byte[] order = new byte[7];
    // the next index into order, as the bag is dealt
    public int position;

    public ShuffleBag(TetrisPlayer player) {
        super(player);
    }

    public final void reset(int pieces) {
        super.reset(pieces);
        position = 0;
        shuffle();
        // position becomes 1 here, since order[0] is already spawned.
        slots[0] = owner.SpawnPiece(order[0]);
        position++;
    }

    public final Piece getCurrent() {
        Piece piece = slots[0];
        slots[0] = owner.SpawnPiece(order[position]);
        position++;

        // After order[6] is spawned position reaches 7, and a fresh bag starts at 0.
        if (position == 7) {
            shuffle();
            position = 0;
        }

        return piece;
    }

    /**
     * Fills kinds 0 to 6, then swaps each position with one chosen by randomIndex; the outer loop
     * makes a single pass.
     */
    private void shuffle() {
        for (int i = 0; i < 7; i++) {
            order[i] = (byte) (i % 7);
        }

        int offset = 0;
        for (int cycle = 0; cycle < 1; cycle++) {
            for (int j = 0; j < 7; j++) {
                int k = offset + randomIndex();
                byte tmp = order[offset + j];
                order[offset + j] = order[k];
                order[k] = tmp;
            }

            offset += 7;
        }

    }

    private static int randomIndex() {
        return RandomUtil.randomShort((short) 0, (short) 6);
    }

}
