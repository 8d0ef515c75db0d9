/**
 * Schedules sprite effects into numbered animation slots registered with the engine's slot table,
 * and renders per-block panels and emitters for pieces. Effects are driven by Widgets that bind a
 * sprite, a palette and a frame index. These come either from a circular pool of 50 or, for beams,
 * from a menu's own buttons. allocSlot() must map a slot type to one of the ten local tables
 * before any schedule call for that type. releaseSlot() or flushSlot() then removes the entries,
 * and dispose() tears everything down. bindScene() must run before any rendering of panels or
 * emitters.
 */
public final class TileRenderer
{
    /**
     * Size of the widget pool, fixed at 50 by the constructor.
     */
    public int virtualCount;
    
    /**
     * Position from which takeVirtual() starts searching. It advances by one on every call and
     * wraps to 0.
     */
    public int nextVirtual;
    
    public Widget[] virtuals = null;
    
    /**
     * Maps a slot type (0 to 21) to its index in slots, or -1 when no slot is allocated.
     */
    public int[] slotIndex = null;
    
    /**
     * Incremented by findFreeSlot() and decremented by releaseSlot(). releaseAllSlots() walks the
     * first activeSlots entries.
     */
    public int activeSlots;
    
    public SlotTable2[] slots = null;
    
    public short[][] palettes = null;
    
    public DataReader scene;
    
    public int emitterCount;
    
    /**
     * Next emitter sprite for renderPieceWith(). resetCursor() returns it to 0.
     */
    public int cursor;
    
    public SpriteGroup2[] sprites = null;
    
    public SpriteGroup2[] panels = null;
    
    /**
     * Creates every pooled widget up front, so takeVirtual() never allocates.
     */
    public TileRenderer(int emitterCount)
    {
        this.emitterCount = emitterCount;
        
        virtualCount = 50;
        slots = new SlotTable2[10];
        for (int i = 0; i < 10; i++)
        {
            slots[i] = null;
        }
        
        slotIndex = new int[22];
        for (int i = 0; i < 22; i++)
        {
            slotIndex[i] = -1;
        }
        
        virtuals = new Widget[virtualCount];
        for (int i = 0; i < virtualCount; i++)
        {
            virtuals[i] = new Widget();
        }
        
        sprites = new SpriteGroup2[this.emitterCount];
        panels = new SpriteGroup2[4];
    }
    
    public final void loadPalettes(TetrisPlayer player)
    {
        TileSlot theme = ObjectCache.acquire(0x25804B);
        DataReader themeRes = theme.holder;
        // Game type 10 uses resource entry 1, and base mode uses entry 0. In any other mode
        // palettes is left as it was, and the beam methods that read palettes[0] need one of these
        // two cases.
        if (player.GetGameType() == 10)
        {
            palettes = new short[1][];
            palettes[0] = Interpolator.toShortArray(themeRes.get(1));
        }
        else if (player.BaseMode())
        {
            palettes = new short[1][];
            for (int i = 0; i < 1; i++)
            {
                palettes[i] = Interpolator.toShortArray(themeRes.get(0 + i));
            }
        }
        ObjectCache.release(theme);
    }
    
    public final void clearPalettes()
    {
        palettes = null;
    }
    
    /**
     * True while any of engine slots 6, 19 or 20 is partially shown.
     */
    public final boolean isReserved()
    {
        SlotTable3 slot = Engine.getInstance().getSlotTable();
        if (slot.isPartial((byte) 6) || slot.isPartial((byte) 19) || slot.isPartial((byte) 20))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the first empty index of the ten and counts it as active.
     */
    private int findFreeSlot()
    {
        int index;
        for (index = 0; index < 10; index++)
        {
            if (slots[index] == null)
            {
                break;
            }
        }
        
        activeSlots++;
        return index;
    }
    
    /**
     * Returns a pool widget with no target. If every widget is bound, the search ends on the one
     * at the cursor and returns it as it is.
     */
    private Widget takeVirtual()
    {
        // Find an unused virtual, starting at the cursor
        int index;
        for (index = nextVirtual; index < virtualCount; index++)
        {
            if (virtuals[index].target == null)
            {
                break;
            }
        }
        if (index == virtualCount)
        {
            // none free from the cursor to the end: the first free one before it
            index = 0;
            while (index < nextVirtual && virtuals[index].target != null)
            {
                index++;
            }
        }
        
        // The cursor moves one step past its own position, not past the widget found. With
        // nextVirtual at 48, widgets 48 and 49 bound, and 0 to 2 bound, index 3 is returned and
        // the cursor becomes 49.
        nextVirtual++;
        if (nextVirtual == virtualCount)
        {
            nextVirtual = 0;
        }
        
        return virtuals[index];
    }
    
    /**
     * Ignores types that are not allocated. Otherwise it empties the slot, unregisters the type
     * from the engine, and frees both the table entry and the mapping.
     */
    public final void releaseSlot(byte type)
    {
        int index = slotIndex[type];
        if (index >= 0 && slots[index] != null)
        {
            releaseSlotItems(slots[index]);
            Engine.getInstance().getSlotTable().unregister(type);
            slots[index] = null;
            slotIndex[type] = -1;
            activeSlots--;
        }
    }
    
    /**
     * Points the widget at a sprite and frame index, and sets the palette it applies.
     */
    public static void bindVirtual(Widget widget, Observer sprite, short[] palette, int index)
    {
        widget.bind(sprite, index);
        widget.palette = palette;
    }
    
    /**
     * For types whose entries come from the pool, the widgets are unbound first so that
     * takeVirtual() can hand them out again.
     */
    public final void flushSlot(byte type)
    {
        if (isTransient(type))
        {
            releaseSlotVirtuals(type);
        }
        
        releaseSlotItems(getSlot(type));
    }
    
    /**
     * Removes the children counted at entry.
     */
    private void releaseSlotItems(SlotTable2 slot)
    {
        for (int count = slot.childCount(), i = 0; i < count; i++)
        {
            slot.removeChild(slot.getChild(i));
        }
    }
    
    /**
     * Uses the menu's own left button rather than a pool widget, with frame index 102.
     */
    public final void scheduleMain(byte type, ShapeMenu menu, short[] palette, int index, int delay)
    {
        Widget visual = menu.leftButton;
        bindVirtual(visual, menu, palette, 102);
        scheduleVirtual(visual, type, index, delay);
    }
    
    /**
     * Uses the menu's own right button with frame index 7. The beam methods schedule through this
     * one.
     */
    public final void scheduleAlt(byte type, ShapeMenu menu, short[] palette, int index, int delay)
    {
        Widget visual = menu.rightButton;
        bindVirtual(visual, menu, palette, 7);
        scheduleVirtual(visual, type, index, delay);
    }
    
    /**
     * The type must already be allocated. Otherwise slotIndex gives -1 and the array lookup
     * throws.
     */
    public final void scheduleVirtual(Widget vs, byte type, int step, int delay)
    {
        SlotTable2 slot = slots[slotIndex[type]];
        slot.addSlot(vs, step, delay);
    }
    
    /**
     * Draws a pool widget for the sprite and schedules it at the given step and delay.
     */
    public final void scheduleEffect(byte type, Observer sprite, short[] palette, int index, int step, int delay)
    {
        Widget vs = takeVirtual();
        bindVirtual(vs, sprite, palette, index);
        scheduleVirtual(vs, type, step, delay);
    }
    
    private void renderBeamWith(BoardCell slot, short[] palette, int index)
    {
        scheduleBeam((byte) 6, slot, palette, index, 650);
    }
    
    /**
     * The long beam uses a delay of 1683. The quick variant uses 650, and both go to slot 6 with
     * the first loaded palette.
     */
    public final void renderBeam(BoardCell slot)
    {
        scheduleBeam((byte) 6, slot, palettes[0], 0, 1683);
    }
    
    public final void renderQuickBeam(BoardCell slot)
    {
        renderBeamWith(slot, palettes[0], 0);
    }
    
    private void scheduleBeam(byte type, BoardCell slot, short[] palette, int index, int delay)
    {
        scheduleAlt(type, slot.sprite, palette, index, delay);
    }
    
    /**
     * Schedules two widgets in slot 19, one for sprite 0 and one for sprite 8 of the group, both
     * at step 0 with delay 300.
     */
    public final void scheduleFlash(short[] palette, SpriteGroup sprite)
    {
        Widget vs = takeVirtual();
        vs.setReleased(false);
        bindVirtual(vs, sprite.getSprite((byte) 0), palette, 1);
        scheduleVirtual(vs, (byte) 19, 0, 300);
        vs = takeVirtual();
        bindVirtual(vs, sprite.getSprite((byte) 8), palette, 1);
        scheduleVirtual(vs, (byte) 19, 0, 300);
    }
    
    /**
     * Gives each of the ten cells in the row shape 34 and schedules a beam for it in slot 7 with a
     * 200 delay, using palette 0 of the block resource. Empty cells are skipped.
     */
    public final void renderRow(int index, Board playfield)
    {
        TileSlot blocks = ObjectCache.acquire(0x140028);
        DataReader blocksRes = blocks.holder;
        short[] palette = Interpolator.toShortArray(blocksRes.get(0));
        SpriteFrames shape = ShapeMenu.shapeFor((byte) 34);
        for (int i = 0; i < 10; i++)
        {
            BoardCell slot = playfield.getRow(index).getSlot(i);
            if (slot != null)
            {
                slot.setSprite((byte) 34, shape);
                scheduleBeam((byte) 7, slot, palette, 0, 200);
            }
        }
        ObjectCache.release(blocks);
    }
    
    /**
     * Returns the group's sprite kind, except that kind 29 is treated as kind 2.
     */
    private static int getPieceType(Piece piece)
    {
        byte index = piece.getBlocks().getSpriteKind();
        if (index == 29)
        {
            index = 2;
        }
        return index;
    }
    
    /**
     * Shows one panel per active block whose side has free space one row below. A panel that no
     * block uses stays hidden after clearPanels().
     */
    public final void renderPiece(Piece piece)
    {
        clearPanels();
        for (BoardCell block = piece.getBlocks(); block != null; block = block.next)
        {
            if (block.isActive())
            {
                int side = block.slot;
                if (piece.isFreeAt(side, 0, -1))
                {
                    ScrollingMap map = (ScrollingMap) panels[side].childAt(0);
                    map.select(piece.posY & 1);
                    // Maps board cells to pixels in 13-pixel steps, with row 20 as the top. A
                    // block at column 3, row 25 lands at (45, 32).
                    short x = (short) (6 + block.col * 13);
                    short y = (short) (-33 + (block.row - 20) * 13);
                    panels[side].setPosition(x, y);
                    panels[side].setVisible(true);
                }
            }
        }
    }
    
    public final void clearPanels()
    {
        for (int i = 0; i < 4; i++)
        {
            panels[i].setVisible(false);
        }
    }
    
    /**
     * Points the frames of scene entry 71 at picture 72 + index.
     */
    public final void setPanelState(byte index)
    {
        SpriteFrames.castFrom(scene.get(71)).frames = Picture.cast(scene.get(72 + index));
    }
    
    /**
     * Like renderPiece(), but for each qualifying block it places the next emitter sprite and
     * schedules two pool widgets in slot 19 with both palettes. The frames are first chosen by
     * piece type.
     */
    public final void renderPieceWith(Piece piece, int stripe, short[] palette, short[] paletteAlt)
    {
        DataReader lib = scene;
        int n = getPieceType(piece);
        SpriteFrames.castFrom(lib.get(71)).frames = Picture.cast(lib.get(72 + n));
        for (BoardCell block = piece.getBlocks(); block != null; block = block.next)
        {
            if (block.isActive())
            {
                int side = block.slot;
                if (piece.isFreeAt(side, 0, -1))
                {
                    int x = 6 + block.col * 13;
                    SpriteGroup2 panel = sprites[cursor];
                    int y = block.row - 20;
                    // Rows above the cutoff get a column of height stripe ending at the block's
                    // top. With stripe 52 at row 30, the top is 6 + 130 - 52 = 84, child 0 is 13
                    // tall, and child 2 sits at 39. Lower rows are placed at y 214.
                    if (y < 20)
                    {
                        panel.setBounds((short) x, (short) (6 + y * 13 - stripe), (short) 13, (short) stripe);
                        panel.childAt(0).setBounds((short) 0, (short) 26, (short) 13, (short) (stripe - 39));
                        panel.childAt(2).setPosition((short) 0, (short) (stripe - 13));
                    }
                    else
                    {
                        panel.setPosition((short) x, (short) 214);
                    }
                    panel.setVisible(true);
                    Widget vs = takeVirtual();
                    vs.setReleased(false);
                    bindVirtual(vs, panel, palette, 1);
                    scheduleVirtual(vs, (byte) 19, 0, 300);
                    vs = takeVirtual();
                    bindVirtual(vs, panel, paletteAlt, 2);
                    scheduleVirtual(vs, (byte) 19, 0, 300);
                    // Each qualifying block uses its own emitter, so the cursor has to be reset
                    // with resetCursor() between pieces.
                    cursor++;
                }
            }
        }
    }
    
    private SlotTable2 getSlot(byte type)
    {
        return slots[slotIndex[type]];
    }
    
    /**
     * Stops at the first null child. It marks each widget released, clears its binding and drops
     * its palette.
     */
    private void releaseSlotVirtuals(byte type)
    {
        ChildGroup slot = getSlot(type);
        for (int count = slot.childCount(), i = 0; i < count; i++)
        {
            Widget vs = (Widget) slot.getChild(i);
            if (vs == null)
            {
                break;
            }
            vs.setReleased(true);
            vs.bind((Observer) null, 0);
            vs.palette = null;
        }
    }
    
    /**
     * Types 6 and 7 are filled by the beam methods with menu-owned widgets rather than pool ones,
     * so flushSlot() does not unbind them. Type 20 is treated the same way.
     */
    private static boolean isTransient(byte type)
    {
        if (type == 6 || type == 7 || type == 20)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Unbinds the whole pool and empties the slots at the first activeSlots indices, then sets the
     * count to zero.
     */
    private void releaseAllSlots()
    {
        releaseVirtuals();
        for (int i = 0; i < activeSlots; i++)
        {
            if (slots[i] != null)
            {
                releaseSlotItems(slots[i]);
            }
        }
        activeSlots = 0;
    }
    
    /**
     * Resets every pool widget and the search cursor without touching slot contents.
     */
    private void releaseVirtuals()
    {
        for (int i = 0; i < virtualCount; i++)
        {
            Widget vs = virtuals[i];
            vs.bind((Observer) null, 0);
            vs.palette = null;
        }
        nextVirtual = 0;
    }
    
    /**
     * Emitters come from scene entries 22 onward and panels from entries 79 to 82. Both are
     * attached to the group, with mode 4 for emitters and 2 for panels.
     */
    public final void bindScene(DataReader data, SpriteGroup group)
    {
        scene = data;
        for (int i = 0; i < emitterCount; i++)
        {
            sprites[i] = SpriteGroup2.fromObject(scene.get(22 + i));
            group.bindSprite(sprites[i], (byte) 4);
        }
        for (int i = 0; i < 4; i++)
        {
            panels[i] = SpriteGroup2.fromObject(scene.get(79 + i));
            group.bindSprite(panels[i], (byte) 2);
        }
    }
    
    /**
     * Hides every emitter and flushes slot 19 before the next renderPieceWith().
     */
    public final void resetCursor()
    {
        cursor = 0;
        for (int i = 0; i < emitterCount; i++)
        {
            sprites[i].setVisible(false);
        }
        flushSlot((byte) 19);
    }
    
    /**
     * After releaseAllSlots(), sweeps all ten slots in case some lay beyond the active count. It
     * then drops every array. bindScene() must have filled sprites and panels first.
     */
    public final void dispose()
    {
        releaseAllSlots();
        for (int i = 0; i < 10; i++)
        {
            if (slots[i] != null)
            {
                releaseSlotItems(slots[i]);
                slots[i] = null;
            }
        }
        virtuals = null;
        slots = null;
        slotIndex = null;
        for (int i = 0; i < emitterCount; i++)
        {
            sprites[i].setParent((SpriteGroup2) null);
        }
        sprites = null;
        for (int i = 0; i < 4; i++)
        {
            panels[i].setVisible(false);
            panels[i].setParent((SpriteGroup2) null);
        }
        panels = null;
    }
    
    /**
     * Takes the first free local table with room for count entries, registers it with the engine
     * under type with the given delay, and records the mapping.
     */
    public final void allocSlot(byte type, int delay, int count)
    {
        int index = findFreeSlot();
        slots[index] = new SlotTable2(count);
        Engine.getInstance().getSlotTable().setSlot(type, slots[index], delay);
        slotIndex[type] = index;
    }
}
