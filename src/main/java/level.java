/**
 * Game mode in which the player must link two randomly chosen rows with a run of one colour: the
 * path runs from slot 9 of row rightColumn to slot 0 of row leftColumn. load reads the row range
 * and colour count for the variant and fills colorTable, prepare draws both rows and the target
 * colour, and attach draws cursors and markers at those rows. evaluate checks both end cells, asks
 * the board for a path, marks the goal met when one is found and keeps its length for the results
 * bonus.
 */
public final class level extends TetrisPlayer {
    public PathNode path; // connecting path found by evaluate()
    public int leftColumn, rightColumn, colorIndex, chainLength, rangeLow, rangeHigh;
    public SavedDataScreen leftCursor, rightCursor, markerLeft, markerBottom;
    public byte colorId, colorTable[];
    public boolean matched;
    {
        colorTable = null;
        // -1 marks these as unset until load and prepare fill them.
        leftColumn = rightColumn = colorIndex = rangeHigh = rangeLow = -1;
        colorId = -1;
        themeId = 819225;
        spawnMode = 2;
    }
    public final void dispose()
    {
        clearMarkers();
        colorTable = null;
        super.dispose();
    }
    public final byte getKind()
    {
        return 7;
    }
    public final int GetGameType()
    {
        return 1;
    }
    public final int getTitleId()
    {
        return 38;
    }
    public final int getHintId()
    {
        return 39;
    }
    public final int getLabelId()
    {
        return 40;
    }
    public final void updateReady()
    {
        goalMet = matched;
    }
    public final void resume()
    {
        super.resume();
    }
    public final byte PieceKind(Piece be)
    {
        return be.getBlocks().getSpriteKind();
    }
    /**
     * Each end cell must be empty or of the target colour; otherwise the round ends with endReason
     * 7 and the base evaluation is skipped.
     */
    public final void evaluate()
    {
        BoardCell b1 = board.getRow(rightColumn).getSlot(9);
        BoardCell b2 = board.getRow(leftColumn).getSlot(0);
        boolean f = true;
        if(b1 != null && b1.getSpriteKind() != colorId) // ensure same color
            f = false;
        if(b2 != null && b2.getSpriteKind() != colorId) // ensure same color
            f = false;
        if(!f)
            {
                endReason = 7;
                return;
            }
        path = board.findPath(9, rightColumn, 0, leftColumn, colorId);
        if(path != null)
        {
            countChain();
            matched = true;
        }
        super.evaluate();
    }
    /**
     * Counts nodes by following parent links, so a path of one node gives 1.
     */
    private void countChain()
    {
        int i;
        PathNode pn;
        i = 0;
        for(pn = path; pn != null; pn = pn.parent)
            i++;

        chainLength = i;
    }
    public final boolean isTimed()
    {
        return false;
    }
    public final boolean hasMoveLimit()
    {
        return false;
    }
    /**
     * The bonus applies only to chains of 1 to 15 nodes, and the length is cleared so a later
     * result does not reuse it.
     */
    public final void OnResults()
    {
        super.OnResults();
        if(chainLength > 0 && chainLength <= 15)
            results.onComplete();
        chainLength = 0;
    }
    public final void MakeSquare(Piece g)
    {
        // Draws the index over 0 to colorIndex; colorTable holds colorIndex + 1 entries from load.
        g.setType(colorTable[RandomUtil.randomShort((short)0, (short)colorIndex)]);
    }
    public final void prepare()
    {
        super.prepare();
        // Both rows are drawn on their own from rangeLow to rangeHigh, so they may coincide.
        leftColumn = RandomUtil.randomShort((short)rangeLow, (short)rangeHigh);
        rightColumn = RandomUtil.randomShort((short)rangeLow, (short)rangeHigh);
        // The target colour is drawn the same way as piece colours, so it is always one that
        // pieces can take.
        colorId = colorTable[RandomUtil.randomShort((short)0, (short)colorIndex)];
    }
    public final void load()
    {
        super.load();
        DataReader reader = resource.holder;
        byte complexity;
        setRecordSize(7);
        // Records hold 7 entries per variant; for variant 1, rangeHigh is entry 11, rangeLow 12
        // and colorIndex 13.
        rangeHigh = reader.getInt(4 + 7 * variant);
        rangeLow = reader.getInt(5 + 7 * variant);
        colorIndex = reader.getInt(6 + 7 * variant);
        colorTable = new byte[colorIndex + 1];
        // nextIndex is set to 36 before the getInt(-1) calls that fill colorTable.
        reader.nextIndex = 36;
        for(int i = 0; i < colorTable.length; i++)
        {
            complexity = (byte)reader.getInt(-1);
            colorTable[i] = (byte)complexity;
        }

        reader.get(57);
    }
    public final void attach(BattleScreen ldw)
    {
        super.attach(ldw);
        createCursors();
        createMarkers();
    }
    /**
     * Marker y comes from the distance to row 40 at 13 pixels per row: leftColumn 25 gives j =
     * 195, startY = 132 and a top edge of 133. Both 2 by 12 markers use the image from entry 43 +
     * colorId, at x 53 and 186.
     */
    private void createMarkers()
    {
        int j = (40 - leftColumn) * 13;
        int i1 = (40 - rightColumn) * 13;
        short rects[];
        rects = Interpolator.toShortArray(resource.holder.get(43 + colorId));
        short startY = (short)(328 - j - 1);
        short startY1 = (short)(328 - i1 - 1);
        markerLeft = new SavedDataScreen();
        markerLeft.setData(rects);
        markerLeft.setBounds((short)53, (short)(startY + 1), (short)2, (short)12);
        sprites.bindSprite(markerLeft, (byte)8);
        markerBottom = new SavedDataScreen();
        markerBottom.setData(rects);
        markerBottom.setBounds((short)186, (short)(startY1 + 1), (short)2, (short)12);
        sprites.bindSprite(markerBottom, (byte)8);
    }
    /**
     * Cursor y is (row − 20) × 13 + 6, so row 25 puts a 12 by 12 cursor at 71; the left and right
     * cursors sit at x 6 and 123 and use the image from entry 50 + colorId.
     */
    private void createCursors()
    {
        short as[];
        as = Interpolator.toShortArray(resource.holder.get(50 + colorId));

        leftCursor = new SavedDataScreen();
        leftCursor.setData(as);
        leftCursor.setBounds((short)6, (short)((leftColumn - 20) * 13 + 6), (short)12, (short)12);
        sprites.bindSprite(leftCursor, (byte)1);

        rightCursor = new SavedDataScreen();
        rightCursor.setData(as);
        rightCursor.setBounds((short)123, (short)((rightColumn - 20) * 13 + 6), (short)12, (short)12);
        sprites.bindSprite(rightCursor, (byte)1);
    }
    /**
     * Detaches and drops each of the four sprites only if present, so a second call does nothing.
     */
    private void clearMarkers()
    {
        if(markerLeft != null)
        {
            markerLeft.setParent((SpriteGroup2)null);
            markerLeft = null;
        }
        if(markerBottom != null)
        {
            markerBottom.setParent((SpriteGroup2)null);
            markerBottom = null;
        }
        if(leftCursor != null)
        {
            leftCursor.setParent((SpriteGroup2)null);
            leftCursor = null;
        }
        if(rightCursor != null)
        {
            rightCursor.setParent((SpriteGroup2)null);
            rightCursor = null;
        }
    }
    /**
     * Copies the base description and replaces each [COLOR] with description text 100 + colorId.
     */
    public final ByteString getDescription()
    {
        ByteString bytestring = new ByteString(super.getDescription());
        ByteString bytestring1 = TextUtil.getDescText(100 + colorId);
        TextUtil.replaceAll(bytestring, ByteStrings.stringToBytes("[COLOR]"), bytestring1);
        return bytestring;
    }
}
