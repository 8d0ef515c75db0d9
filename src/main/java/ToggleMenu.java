/**
 * Player of game type 8 with two buttons that carry kinds 1 and 6 on random sides; a piece of the
 * expected kind is steered toward the button carrying that kind. checkAnswer stores the result of
 * clearing from row 2 into one side's flag at a time, alternating currentKind between 6 and 1.
 * Once both flags are false, it defers to the superclass. Random piece kinds and the line goal
 * come from a six-int record chosen by variant.
 */
public final class ToggleMenu extends TetrisPlayer {
    /** Kind expected for the next answer */
    public byte currentKind;
    /** Kind restored at the start of each turn */
    public byte defaultKind;
    /** Upper bound of the random kind choice */
    public int choice = -1;
    /** The left tile surface */
    public SavedDataScreen leftButton;
    /** The right tile surface */
    public SavedDataScreen rightButton;

    public byte leftKind = -1;
    public byte rightKind = -1;

    public boolean leftAnswered;
    public boolean rightAnswered;

    {
        defaultKind = 6;
        currentKind = 6;
        themeId = 1048608;
        spawnMode = 2;
        // Both flags start true, so isAnswered stays false until checkAnswer has stored a false
        // result for each side.
        resetFlags();
    }

    public byte getKind() {
        return 1;
    }


    public byte PieceKind(Piece Piece){
        return Piece.getBlocks().getSpriteKind();
    }

    public short[] getMove(Piece Piece, int action) {
        switch (action) {
            case 2: final byte k = Piece.getBlocks().getSpriteKind();
                if (k == currentKind){
                    // Action 2 moves a piece of the expected kind to (-1,0) when the left button
                    // has that kind, or to (1,0) for the right one; every other piece gets (0,0).
                    if (k == leftKind) return PathUtil.create((short)-1, (short)0);
                    if (k == rightKind) return PathUtil.create((short)1, (short)0);
                }
                return PathUtil.create((short)0, (short)0);
            default: return super.getMove(Piece, action);
        }
    }

    public int GetGameType() {
        return 8;
    }

    public int getTitleId() {
        return 66;
    }

    public int getHintId() {
        return 67;
    }

    public int getLabelId() {
        return 68;
    }

    private short[] loadShapes(byte typ) {
        DataReader directory = resource.holder;
        // Kind 1 takes its shapes from entry 31, and any other kind from entry 30.
        return typ == 1
                ? ShortTriple.castTriple(directory.get(31))
                : ShortTriple.castTriple(directory.get(30));
    }

    public boolean IsLanding() {
        return true;
    }

    public void dispose(){
        if(leftButton != null){
            SpriteGroup.unbindSprite(leftButton);
            leftButton = null;
        }
        if(rightButton != null){
            SpriteGroup.unbindSprite(rightButton);
            rightButton = null;
        }
        super.dispose();
    }
    
    
    /** Randomly dispatches values to the option buttons. */
    private void randomizeKinds() {
        // A result of 0 puts kind 6 on the left and kind 1 on the right; any other result swaps
        // them.
        if (RandomUtil.randomShort((short)0, (short)1) == 0){
            leftKind = 6;
            rightKind = 1;
        } else {
            leftKind = 1;
            rightKind = 6;
        }
    }

    private void createButtons(){
        leftButton = new SavedDataScreen();
        // leftKind and rightKind stay -1 until prepare has run randomizeKinds.
        leftButton.setData(loadShapes(leftKind));
        leftButton.setBounds((short) 1, (short) 14, (short) 2, (short) 260);
        sprites.bindSprite(leftButton, (byte)0);

        rightButton = new SavedDataScreen();
        rightButton.setData(loadShapes(rightKind));
        rightButton.setBounds((short)133, (short) 14, (short) 2, (short) 260);
        sprites.bindSprite(rightButton, (byte)0);
    }

    /** Reset flags */
    private void resetFlags() {
        rightAnswered = true;
        leftAnswered = true;
    }

    /** Returns {@code true} if both flags are cleared. */
    private boolean isAnswered() {
        return !leftAnswered && !rightAnswered;
    }

    public void prepare() {
        super.prepare();
        randomizeKinds();
    }

    public void restart() {
        resetFlags();
        super.restart();
    }

    public boolean checkAnswer() {
        boolean succ = false;
        // With currentKind 6, the result goes to rightAnswered and the next expected kind is 1;
        // the following call fills leftAnswered and switches back to 6.
        if (!isAnswered()) {
            final boolean correct = board.clearFromRow(2);
            if (currentKind == 1) {
                leftAnswered = correct;
                currentKind = 6;
            } else if (currentKind == 6) {
                rightAnswered = correct;
                currentKind = 1;
            }
        }
        if (isAnswered()) {
            succ = super.checkAnswer();
            // Success sets both flags back to true, so the next round starts unanswered.
            if (succ) resetFlags();
        }

        // Returns true while either flag is still set, meaning the answer is incomplete, or when
        // the superclass accepted it.
        return !isAnswered() || succ;
    }

    public void onTurnStart() {
        final byte currentKind = currentPiece.getBlocks().getSpriteKind();
        // A kind-3 piece keeps the previous default; any other kind becomes the new default, and
        // the expected kind restarts from it.
        if (currentKind != 3) defaultKind = currentKind;
        this.currentKind = defaultKind;
        resetFlags();
        super.onTurnStart();
    }

    public void onConfirm() {
        // FormScreen.pickMode reads awaiting to choose state 6 over state 9.
        if (!isAnswered() && defaultKind != 3) awaiting = true;
    }

    public void MakeSquare(Piece Piece) {
        // The random value maps 0 to kind 1, 1 to kind 6 and 2 to kind 3; any other value leaves
        // kind at -1.
        final short target = RandomUtil.randomShort((short)0, (short)choice);
        int kind = -1;
        switch(target){
            case 0 : kind = 1; break;
            case 1 : kind = 6; break;
            case 2 : kind = 3; break;
        }
        Piece.setType((byte)kind);
    }

    public void load() {
        super.load();
        DataReader reader = resource.holder;

        setRecordSize(6);
        // Records are six ints per variant, and ints 4 and 5 hold the line goal and choice; for
        // example, variant 2 reads ints 16 and 17.
        final int num = reader.getInt(4 + 6 * variant);
        this.choice = reader.getInt(5 + 6 * variant);

        this.lineGoal = num;
    }

    public void attach(BattleScreen tray) {
        super.attach(tray);
        createButtons();
    }
}
