// 場景結構構造器；負責依輸入的記錄數量與自訂資訊，動態建立或更新顯示卡片的UI區塊
public final class SceneBuilder {

    /**
     * LAYOUT_TEXT gives single-line rows 35 pixels tall with a header, a footer and an image;
     * LAYOUT_IMAGE gives cards 74 pixels tall with a frame, a header, a wrapped content label and
     * an image; LAYOUT_EMPTY means build has not run.
     */
    public static final byte LAYOUT_TEXT = 0;         // 常規記錄格式模式
    public static final byte LAYOUT_IMAGE = 1;        // 圖像卡片格式模式
    public static final byte LAYOUT_EMPTY = -1;

    // layout parts
    public static final int PART_HEADER = 0; // 記錄頭區
    public static final int PART_ICON = 1;   // 內容文字
    public static final int PART_FOOTER = 2; // 底部說明
    /**
     * Each row owns PART_COUNT consecutive slots in labels; see slotIndex.
     */
    public static final int PART_COUNT = 3;  // 總區塊數

    /**
     * build sets sprites, labels and images with one entry per row in sprites and images and three
     * per row in labels, and releaseSprites clears them.
     */
    public SpriteGroup2 []sprites = null;
    /**
     * releaseSprites loops over count rows, so count must match the row count of the arrays.
     */
    public short count;                       // record count
    public LineLayout []labels = null;
    public TileSlot ownerFrame;
    public SpriteFrames owner;
    public ScrollingMap []images = null;
    public byte mode = LAYOUT_EMPTY;          // mode
    /**
     * Filled by loadResources from ownerFrame: index 0 is the footer font, 3+ are header texts, 17
     * the image map, 18 frame data, 19+ value texts, and 33 and 35+ detail texts.
     */
    public DataReader resources;

    public ScrollingMap imageAt(int index){return images[index];}

    /**
     * Both steps null-check, so a second release does nothing.
     */
    public void release()
    {
        releaseSprites();
        if (ownerFrame != null)
        {
            ObjectCache.release(ownerFrame);
            ownerFrame = null;
        }
    }

    public void loadFrame()
    {
        // The call order must be loadFrame, then loadResources, then build, since each step reads
        // what the one before it set.
        ownerFrame = ObjectCache.acquire(2654289);
    }

    public void releaseSprites()
    {
        if (labels != null)
        {
            for (int row = 0; row < count; ++row)
            {
                for (int part = 0; part < PART_COUNT; ++part)
                {
                    // Every non-null label, image and row sprite is detached from its parent
                    // before the arrays are dropped; null slots, such as PART_ICON in text mode,
                    // are skipped.
                    int slot = slotIndex(row, (byte)part);
                    if (labels[slot] != null)
                    {
                        labels[slot].setParent((SpriteGroup2) null);
                        labels[slot] = null;
                    }
                }

                if (images[row] != null)
                {
                    images[row].setParent((SpriteGroup2) null);
                    images[row] = null;
                }

                if (sprites[row] != null)
                {
                    sprites[row].setParent((SpriteGroup2) null);
                    sprites[row] = null;
                }
            }

            images = null;
            sprites = null;
            labels = null;
        }
    }

    private static int slotIndex(int row, byte part)
    {
        // Row 2's footer maps to 2*3+2 = 8.
        return row * PART_COUNT + part;
    }

    
    private void setSlotText(int index, byte part, ByteString text)
    {
        labels[slotIndex(index, part)].setTextData(text);
    }

    public void setLabel(int index, int index2)
    {
        ByteString text = ByteString.cast(resources.get(3 + index2));
        int first = slotIndex(index, (byte)PART_HEADER);
        LineLayout l1 = labels[first];
        l1.setTextData(text);
        
        // In text mode the header and footer share a line at the same y, so the footer is moved to
        // the header's measured text width and its " - detail" text follows the header directly.
        if (mode == LAYOUT_TEXT)
        {
            int second = slotIndex(index, (byte)PART_FOOTER);
            LineLayout l2 = labels[second];

            int width = l1.font.measure(text);
            
            l2.setPosition((short)width, l2.posY);
        }
    }
    
    public void setDetail(int index, int value)
    {
        // The detail text comes from resource 35+value, or 33 when value is -1; value 2 reads
        // resource 37.
        int _value = 35 + value;
        if (value == -1) _value = 33;

        ByteString text = ByteString.cast(resources.get(_value));

        ByteString line = new ByteString();

        if (mode == LAYOUT_TEXT)
            line.concat(ByteStrings.stringToBytes(" - "));

        line.concat(text);

        setSlotText(index, (byte)PART_FOOTER, line);
    }

    public void setValue(int index, int value)
    {
        // Writes the PART_ICON label, which build creates only in image mode.
        setSlotText(index, (byte)PART_ICON, ByteString.cast(resources.get(19 + value)));
    }

    public void setChecked(int item_index, boolean checked)
    {
        // In text mode an unchecked row's image is hidden; otherwise the image selects frame 1
        // when checked and frame 0 when not.
        if (mode == LAYOUT_TEXT && !checked) {
            images[item_index].setVisible(false);
            return;
        }

        images[item_index].select(checked ? 1:0);
    }

    public void loadResources()
    {
        resources = ownerFrame.holder;
        owner = SpriteFrames.castFrom(resources.get(17));
    }

    public void build(SpriteGroup2 parent, short _count, byte _mode, byte header_font_index, byte content_font_index, ListComponent list)
    {
        this.count = _count;
        this.mode = _mode;

        sprites = new SpriteGroup2[_count];
        labels = new LineLayout[_count * PART_COUNT];
        images = new ScrollingMap[_count];

        for (int i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }

        for (int i = 0; i < labels.length; ++i) {
            labels[i] = null;
        }
        
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }

        // The header and content fonts come from the caller's indices; the footer always uses font
        // 0.
        IconSet headerFont = IconSet.cast(resources.get(header_font_index));
        IconSet contentFont = IconSet.cast(resources.get(content_font_index));
        IconSet footerFont = IconSet.cast(resources.get(0));

        // The defaults describe the text layout, and image mode overrides them; with a parent
        // width of 240 the image sits at x 216 in text mode and at x 208 in image mode.
        short width = parent.width;
        int rowHeight = 35;
        int textX = 0;
        int textY = 4;
        int labelY = 14;
        short labelWidth = (short)(width - 24);
        short imageX = (short)(width - 24);
        int imageY = 0;
        if (_mode == LAYOUT_IMAGE) {
            rowHeight = 74;
            textX = 8;
            textY = 10;
            labelY = 34;
            labelWidth = 176;
            imageX = (short)(width - 24 - 8);
            imageY = 34;
        }
        int headerX = textX;
        int headerY = textY;

        // The list is resized before the rows are made so that createSprite can register each row
        // sprite in it.
        if (list != null) {
            list.resize(_count);
            list.count = _count;
        }

        // Rows are stacked; createSprite places row r at y = rowHeight*r, so row 3 in image mode
        // lands at y 222.
        for (int row = 0; row < this.count; ++row) {

            SpriteGroup2 sp = createSprite(row, parent, (short)0, (short)0, width, (short)rowHeight, list);

            if (_mode == LAYOUT_IMAGE) {
                // Image mode draws a 212×34 frame at (2,0) behind the header.
                drawFrame(sp, (short)2, (short)0, (short)212, (short)34);
            }

            createHeader(row, sp, headerFont, (short)headerX, (short)headerY, width, (short)14);

            initImage(row, sp, imageX, (short)imageY);

            if (_mode == LAYOUT_IMAGE) {
                // Image mode adds a wrapped 176×28 content label under the header at y 34; text
                // mode adds a footer on the header's own line instead.
                createLabel(row, sp, contentFont, (short)textX, (short)labelY, labelWidth, (short)28);
            }

            if (_mode != LAYOUT_IMAGE) {
                createFooter(row, sp, footerFont, (short)0, (short)textY, width, (short)14, (byte)0);
            }
        }

        // alignLayer runs only after every row sprite has been added to the list.
        if (list != null) {
            list.alignLayer();
        }
    }

    private void createFooter(int slot, SpriteGroup2 parent, IconSet font, short x, short y, short _width, short _height, byte alignment)
    {
        LineLayout lc = new LineLayout(parent, font, new ByteString(), x, y, _width, _height, alignment);
        labels[slotIndex(slot, (byte)PART_FOOTER)] = lc;
    }

    private void createHeader(int slot, SpriteGroup2 parent, IconSet font, short _posX, short _posY, short _width, short _height)
    {
        LineLayout lc = new LineLayout(parent,
                font,
                new ByteString(),
                _posX,
                _posY,
                _width,
                _height,
                (byte)0);

        labels[slotIndex(slot, (byte)PART_HEADER)] = lc;
    }

    private void createLabel(int slot, SpriteGroup2 parent, IconSet font, short _posX, short _posY, short _width, short _height)
    {
        LineLayout label = new LineLayout(parent, font, new ByteString(), _posX, _posY, _width, _height, (byte)0);
        labels[slotIndex(slot, (byte)PART_ICON)] = label;
        // Wrapping lets long content fill the label's 28-pixel height.
        label.setWrapping(true);
    }

    private void initImage(int index, SpriteGroup2 parent, short x, short y)
    {
        ScrollingMap image = new ScrollingMap();
        images[index] = image;

        image.setMap(owner);
        image.setParent(parent);
        image.setPosition(x, y);
    }

    private void drawFrame(SpriteGroup2 parent, short x, short y, short width, short height)
    {
        short[] frameData = ShortTriple.castTriple(resources.get(18));
        SavedDataScreen savedFrame = new SavedDataScreen(parent);
        savedFrame.setData(frameData);
        savedFrame.setBounds(x, y, width, height);
    }

    private SpriteGroup2 createSprite(int slot, SpriteGroup2 parentSprite, short x, short y, short _width, short _height, ListComponent listBox)
    {
        SpriteGroup2 sprite = new SpriteGroup2(parentSprite);
        sprites[slot] = sprite;

        sprite.setBounds(x, (short)(_height * slot), _width, _height);
        // With clipping on, SpriteGroup2.draw keeps the row's children inside the row's bounds.
        sprite.clipping = true;

        if (listBox != null)
            listBox.setItem(slot, sprite);

        return sprite;
    }
}
