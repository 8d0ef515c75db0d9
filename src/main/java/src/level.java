public final class level extends TetrisPlayer {
    public PathNode path; // connecting path found by evaluate()
    public int leftColumn, rightColumn, colorIndex, chainLength, rangeLow, rangeHigh;
    public SavedDataScreen leftCursor, rightCursor, markerLeft, markerBottom;
    public byte colorId, colorTable[];
    public boolean matched;
    {
        colorTable = null;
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
    public final byte getModeId()
    {
        return 7;
    }
    public final int getCategory()
    {
        return 1;
    }
    public final int getNameTextId()
    {
        return 38;
    }
    public final int getDescriptionTextId()
    {
        return 39;
    }
    public final int getHelpTextId()
    {
        return 40;
    }
    public final void checkGoal()
    {
        goalReached = matched;
    }
    public final void activate()
    {
        super.activate();
    }
    public final byte colorOf(Piece be)
    {
        return be.getBlocks().getColor();
    }
    public final void evaluate()
    {
        BoardCell b1 = board.getColumn(rightColumn).getCell(9);
        BoardCell b2 = board.getColumn(leftColumn).getCell(0);
        boolean f = true;
        if(b1 != null && b1.getColor() != colorId) // ensure same color
            f = false;
        if(b2 != null && b2.getColor() != colorId) // ensure same color
            f = false;
        if(!f)
            {
                actionState = 7;
                return;
            }
        path = board.findPath(9, rightColumn, 0, leftColumn, colorId);
        if(path != null)
        {
            countChain();
            matched = true;
        }
    }
    private void countChain()
    {
        int i;
        PathNode pn;
        i = 0;
        for(pn = path; pn != null; pn = pn.next)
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
    public final void onTurnEnd()
    {
        super.onTurnEnd();
        if(chainLength > 0 && chainLength <= 15)
            renderer.playEffect();
        chainLength = 0;
    }
    public final void initPiece(Piece g)
    {
        g.setType(colorTable[RandomUtil.between((short)0, (short)colorIndex)]);
    }
    public final void prepare()
    {
        super.prepare();
        leftColumn = RandomUtil.between((short)rangeLow, (short)rangeHigh);
        rightColumn = RandomUtil.between((short)rangeLow, (short)rangeHigh);
        colorId = colorTable[RandomUtil.between((short)0, (short)colorIndex)];
    }
    public final void load()
    {
        super.load();
        DataReader reader = resource.reader;
        byte complexity;
        setRecordSize(7);
        rangeHigh = reader.readInt(4 + 7 * recordOffset);
        rangeLow = reader.readInt(5 + 7 * recordOffset);
        colorIndex = reader.readInt(6 + 7 * recordOffset);
        colorTable = new byte[colorIndex + 1];
        reader.position = 36;
        for(int i = 0; i < colorTable.length; i++)
        {
            complexity = (byte)reader.readInt(-1);
            colorTable[i] = (byte)complexity;
        }

        reader.get(57);
    }
    public final void init(BattleScreen ldw)
    {
        super.init(ldw);
        createCursors();
        createMarkers();
    }
    private void createMarkers()
    {
        int j = (40 - leftColumn) * 13;
        int i1 = (40 - rightColumn) * 13;
        short rects[];
        rects = FrameData.toShortArray(resource.reader.get(43 + colorId));
        short startY = (short)(328 - j - 1);
        short startY1 = (short)(328 - i1 - 1);
        markerLeft = new SavedDataScreen();
        markerLeft.setFrames(rects);
        markerLeft.setBounds((short)53, (short)(startY + 1), (short)2, (short)12);
        savedData.add(markerLeft, (byte)8);
        markerBottom = new SavedDataScreen();
        markerBottom.setFrames(rects);
        markerBottom.setBounds((short)186, (short)(startY1 + 1), (short)2, (short)12);
        savedData.add(markerBottom, (byte)8);
    }
    private void createCursors()
    {
        short as[];
        as = FrameData.toShortArray(resource.reader.get(50 + colorId));

        leftCursor = new SavedDataScreen();
        leftCursor.setFrames(as);
        leftCursor.setBounds((short)6, (short)((leftColumn - 20) * 13 + 6), (short)12, (short)12);
        savedData.add(leftCursor, (byte)1);

        rightCursor = new SavedDataScreen();
        rightCursor.setFrames(as);
        rightCursor.setBounds((short)123, (short)((rightColumn - 20) * 13 + 6), (short)12, (short)12);
        savedData.add(rightCursor, (byte)1);
    }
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
    public final ByteString getDescription()
    {
        ByteString bytestring = new ByteString(super.getDescription());
        ByteString bytestring1 = TextUtil.getDescText(100 + colorId);
        TextUtil.replaceAll(bytestring, ByteStrings.stringToBytes("[COLOR]"), bytestring1);
        return bytestring;
    }
}
