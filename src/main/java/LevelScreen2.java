/**
 * Screen that, when item 16 is chosen, builds a random run of stages whose summed times land in a
 * window derived from the selected level, then hands the run to PlayState. load reads 14 step
 * tables into stepStarts and stepSizes and calls grid.loadTable, while start creates the grid, so
 * start has to run before load. collectSlots, pickSlot, containsRecent and timeFor all serve the
 * selection loop in isUnlocked. dispose releases both painters and the grid before the base
 * cleanup.
 */
public final class LevelScreen2 extends MenuScreen2
{
    public BorderPainter overlayB;
    public BorderPainter overlayA;
    public TreeReader grid;
    public int[] stepStarts = new int[14];
    public int[] stepSizes = new int[14];
    public int[] queue;
    public int[] queueB;
    public int[] slots;
    public int slotCount;

    public final void dispose()
    {
        if (overlayB != null)
        {
            overlayB.release();
            overlayB = null;
        }
        if (overlayA != null)
        {
            overlayA.release();
            overlayA = null;
        }
        if (grid != null)
        {
            grid.release();
            grid = null;
        }
        super.dispose();
    }
    
    public final boolean isComplete()
    {
        // Both the base screen and the grid reader must be ready; grid must already exist here.
        if (super.isComplete() && grid.hasData())
        {
            return true;
        }
        
        return false;
    }
    
    public final void show()
    {
        super.show();
        ByteString titleString = ByteString.cast(data.get(5));
        ListComponent current = ListComponent.cast3(data.get(4));
        LayoutUtil.layoutPair(current, titleString);
        // lastIndex is taken from the saved stage before the layout is arranged around it.
        lastIndex = Engine.getInstance().getSave().stage;
        LayoutHelper.arrangeLayout(owner, lastIndex);
    }
    
    public final boolean isUnlocked(int id)
    {
        if (id == 16)
        {
            PlayState info = Engine.getInstance().getPlayState();
            SaveData save = Engine.getInstance().getSave();
            
            int chosenLevel = owner.selected;
            // total time of the picked stages must reach min and stay within max2
            int min = (chosenLevel + 3) * 60000 - 45000;
            int max2 = min + 90000;
            int[] nextStage = new int[2];
            nextStage[0] = -1;
            nextStage[1] = -1;
            int yieldmin = 0;
            int count = 0;
            // collectSlots must run first so pickSlot draws only from the cells opened for the
            // current level.
            collectSlots();
            // Keeps adding stages until the total reaches min; a pick that would push the total
            // above max2 is discarded and another is drawn, so the loop needs some stage that
            // still fits the remaining room.
            while (yieldmin < min)
            {
                int levelBound;
                int code;
                // Redraws while the pick equals either of the two previous entries in queue, so a
                // stage never repeats within three consecutive positions.
                do
                {
                    pickSlot(nextStage);
                    levelBound = nextStage[0];
                    code = nextStage[1];
                }
                while (containsRecent(levelBound,count));
                
                int yield2 = yieldmin + timeFor(levelBound,code);
                if (yield2 <= max2)
                {
                    queue[count] = levelBound;
                    queueB[count] = code;
                    yieldmin = yield2;
                    count++;
                }
            }
            // PlayState is started with 1 and the run length before each stage and its code are
            // copied in by position.
            info.start((byte) 1, count);
            for (int i = 0; i < count; ++i)
            {
                info.setSlot(queue[i],i);
                info.setMark(queueB[i],i);
            }
            save.mode = 1;
            save.stage = (byte) chosenLevel;
            // When the save allows advancing, the request is redirected to id 21 before the base
            // class handles it.
            if (Engine.getInstance().getSave().canAdvance())
            {
                id = 21;
            }
        }
        return super.isUnlocked(id);
    }
    
    private void collectSlots()
    {
        PlayState info = Engine.getInstance().getPlayState();
        int count = 0;
        byte level = info.level;
        int maxCol = grid.readRoot(0);
        
        for (int row = 0; row < level; ++row)
        {
            for (int col = 0; col < 4; ++col)
            {
                // Row 0 opens its first maxCol columns unconditionally, with maxCol read from the
                // grid root; other cells count only when PlayState has their bit set. Each slot is
                // stored as row*4+col, so slot 9 is row 2, column 1.
                if (row == 0 && col < maxCol || info.hasCellBit((byte) row,(byte) col))
                {
                    slots[count] = row * 4 + col;
                    count++;
                }
            }
        }
        slotCount = count;
    }
    
    private void pickSlot(int[] out)
    {
        int row,col,index;
        // Picks a random collected slot, decodes its row and column, then a random entry among the
        // grid.readAt(row,col) entries of that cell; out[0] receives the leaf and out[1] the
        // alternate value.
        short slot = RandomUtil.randomShort((short)0,(short)(slotCount - 1));
        row = slots[slot] / 4;
        col = slots[slot] % 4;
        index = RandomUtil.randomShort((short)0,(short)(grid.readAt(row,col) - 1));
        out[0] = grid.readLeaf(row,col,index);
        out[1] = grid.readAlt(row,col,index);
    }
    
    private boolean containsRecent(int curB, int count)
    {
        int offset;
        boolean found = false;
        // Looks back one and two entries; positions below zero at the start of the run are
        // skipped.
        for (offset = 1; offset <= 2; ++offset)
        {
            int slot = count - offset;
            if (slot >= 0 && queue[slot] == curB)
            {
                found = true;
                break;
            }
        }
        return found;
    }
    
    private int timeFor(int curB, int code)
    {
        // Table curB starts at stepStarts[curB] with records stepSizes[curB] apart; with start 45
        // and size 3, code 2 reads index 51.
        return data.getInt(stepStarts[curB] + code * stepSizes[curB]);
    }

    public LevelScreen2(int i, int j)
    {
        super(i, j);
        // queue and queueB hold at most 40 stages and slots at most 32 cells, which is 8 rows of
        // 4.
        queue = new int[40];
        queueB = new int[40];
        slots = new int[32];
    }

    public final void load()
    {
        super.load();
        DataReader r = this.data;

        // Tables follow one another from index 45: each occupies delta*count entries, so delta 3
        // with count 4 moves the next start from 45 to 57.
        int timing = 45;

        // Positions the reader at index 10 for the getInt(-1) calls that supply each table's delta
        // and count.
        r.nextIndex = 10;
        for (int i = 0; i < 14; ++i)
        {
            int delta = r.getInt(-1);
            int count = r.getInt(-1);
            stepStarts[i] = timing;
            stepSizes[i] = delta;
            timing += delta * count;
        }

        overlayB = new BorderPainter(SpriteGroup2.fromObject(r.get(6)), SpriteFrames.castFrom(r.get(7)));
        // Only overlayB is activated here; overlayA is just constructed.
        overlayB.activate();
        overlayA = new BorderPainter(SpriteGroup2.fromObject(r.get(8)), SpriteFrames.castFrom(r.get(9)));
        grid.loadTable();
    }
    
    public final void start()
    {
        super.start();
        grid = new TreeReader();
        grid.loadSource();
    }
}
