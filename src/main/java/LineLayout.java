// Lines are laid out horizontally, may wrap if enabled.
public final class LineLayout extends Cell
{
    public ByteString text;
    public IconSet font;
    public byte alignment;
    public short lastStart; // width the line table was last built for
    /**
     * When false the text is measured as one line; when true rebuildBreaks splits it to the cell
     * width.
     */
    public boolean wrapping;

    public short[] glyphWidths; // width of each laid-out line
    public int[] lineBreaks; // per line: start index in the low 16 bits, end index in the high 16 bits
    /**
     * Length used when drawing a single line; measureLines shortens it to drop trailing spaces
     * unless keepTrailingSpaces is set.
     */
    public int textLength;
    public short currentLine; // selected line for drawing
    public short lineCount = 1;
    public boolean keepTrailingSpaces;

    public LineLayout()
    {
        alignment = 0;
        text = new ByteString();
    }

    /**
     * Reads the base cell, then the two objects requested with 35 and 36, the alignment, one
     * skipped short and the wrap flag; the order must match the stream. Unlike setText,
     * currentLine is not reset and nothing is invalidated.
     */
    public final void load(DataReader dr)
    {
        super.readFrom(dr);
        
        // Reset local text data to be constructed from reader.
        text = null;

        text = ByteString.cast(dr.readObject((byte) 35, false, false));
        // textLength is reset to the full size so rebuildBreaks trims from the whole text.
        textLength = text.size();
        
        font = IconSet.cast(dr.readObject((byte) 36, false, false));
        
        alignment = dr.readByte();
        dr.readShort(); // read but not used
        wrapping = dr.readBool();
        
        rebuildBreaks();
    }

    /**
     * Invalidates the layout when visible and wrapping, then refreshes the base cell.
     */
    public final void refresh()
    {
        if (visible && wrapping)
        {
            invalidate();
        }
        super.refresh();
    }
    
    /**
     * Rebuild line table if text is wrapped and the width changed since it was built.
     */
    public final void checkWrap()
    {
        if (wrapping && lastStart != width)
        {
            rebuildBreaks();
        }
    }

    public static LineLayout fromObject(Object o) {
        return (LineLayout)o;
    }

    /**
     * setBounds runs first so rebuildBreaks sees the width; setFont may run while text is still
     * null, which measureLines handles by setting textLength to 0.
     */
    public LineLayout(SpriteGroup2 parent, IconSet fnt, ByteString txt, short x, short y, short w, short h, byte align)
    {
        setParent(parent);
        setBounds(x,y,w,h);
        
        setFont(fnt);
        setTextData(txt);
        setAlignment(align);
    }
    
    public final void setTextData(ByteString txt)
    {
        setText(txt);
    }

    /**
     * Set the text, reset line cursor to 0
     * @param str
     */
    public final void setText(ByteString str)
    {
        // str must be non-null, since its size is read at once.
        text = str;
        textLength = text.size();
        rebuildBreaks();
        // The cursor is reset after the new breaks exist, so setCursor clamps against the new
        // lineCount.
        setCursor(0);
    }
    
    private void setAlignment(byte b)
    {
        if (alignment != b)
        {
            alignment = b;
            invalidate();
        }
    }
    
    public final void setWrapping(boolean b)
    {
        if (b != wrapping)
        {
            wrapping = b;
            rebuildBreaks();
            invalidate();
        }
    }
    
    public final void setFont(IconSet fnt)
    {
        if (font != fnt)
        {
            font = fnt;
            // A null font is stored without a rebuild or invalidate, so the previous tables stay
            // as they were.
            if (fnt == null)
            {
                return;
            }
            rebuildBreaks();
            invalidate();
        }
    }
    
    /**
     * Clamps i into 0..lineCount-1, for example i 7 with 3 lines gives 2; with lineCount 0 any
     * non-negative i is kept.
     */
    private void setCursor(int i)
    {
        short cursor = 0;
        if (i < 0)
        {
            cursor = 0;
        }
        else if (i >= lineCount && lineCount > 0)
        {
            cursor = (short) (lineCount - 1);
        }
        else
        {
            cursor = (short) i;
        }
        currentLine = cursor;
        invalidate();
    }

    /**
     * Return the line height of the font.
     * @return
     */
    public final short getLineHeight()
    {
        return (short) font.getKind();
    }

    private short getGlyph(int i)
    {
        return glyphWidths[i];
    }

    /**
     * Single-line measure: trims trailing spaces into textLength unless they are kept, then stores
     * the width of that range as the only entry of glyphWidths. lenText starts from textLength, so
     * text trimmed earlier is not re-extended until setText or load resets it. With no text,
     * textLength becomes 0; with no font nothing changes.
     */
    private void measureLines(boolean unused)
    {
        final ByteString myText = text;
        int lenText = textLength;
        final IconSet myFont = font;
        if (myText == null || myFont == null)
        {
            if (myText == null)
            {
                textLength = 0;
            }
            return;
        }
        // trim trailing spaces (if we should)
        if (!keepTrailingSpaces)
        {
            // For "ab  " with textLength 4 the loop stops at 2.
            while (lenText > 0 && myText.byteAt(lenText - 1) == ' ')
            {
                lenText--;
            }
            textLength = (lenText);
        }
        
        glyphWidths = new short[] { (short)myFont.measureRange(myText, 0, lenText, unused) };
    }

    /**
     * Wrapped layout needs a non-zero width and a font; without them the previous line tables are
     * left unchanged.
     */
    private void rebuildBreaks()
    {
        if (!wrapping)
        {
            lineCount = 1;
            measureAll();
            return;
        }

        short maxLineWidth = width;
        IconSet font = this.font;
        
        if (maxLineWidth == 0 || font == null)
        {
            return;
        }
        
        // The IntArray holds three ints per line, as laid out by packIndex, and computeBreaks
        // grows it through ensureCapacity as lines close.
        final IntArray breakMem = new IntArray(192, 192);
        final int numLines = computeBreaks(font, maxLineWidth, breakMem);

        int[] outArr = new int[numLines + 1];
        
        // Runs to numLines inclusive because computeBreaks writes one extra entry after the last
        // line, whose end is -1.
        for (int i = 0; i <= numLines; ++i)
        {
            // low 16 bits: start index, high 16 bits: end index
            outArr[i] = outArr[i] & ~0xffff | (short) getWidthAt(breakMem, i);
            // Start 12 and end 20 pack to (20<<16)|12 = 1310732; the mask keeps only 16 bits of
            // the start.
            int packed = outArr[i] & 0xffff | getHeightAt(breakMem, i) << 16;
            outArr[i] = packed;
            outArr[i] = packed;
        }
        
        // One width per real line; the extra closing entry has none.
        final short[] rects = new short[numLines];
        
        for (int i = 0; i < numLines; i++)
        {
            rects[i] = (short)getBreakAt(breakMem, i);
        }
        
        lineBreaks = outArr;
        glyphWidths = rects;
        // lastStart records the width used, so checkWrap skips rebuilding until width changes.
        lastStart = maxLineWidth;

        lineCount = (short)numLines;
        
        // Height is lines times getLineHeight minus getFontHeight; 3 lines at 12 with 2 subtracted
        // gives 34.
        setSize(maxLineWidth, (short) (numLines * getLineHeight() - getFontHeight()));
    }
    
    /**
     * Sets the size to the larger of the current capacity and needed*3, three ints per line;
     * needed 5 on capacity 12 gives 15.
     */
    private static void ensureCapacity(IntArray array, int needed)
    {
        int cap = array.capacity();
        int adjusted = needed * 3;
        if (cap <= adjusted)
        {
            cap = adjusted;
        }
        array.setSize(cap);
    }
    
    private static int packIndex(int i, byte facet)
    {
        return (i * 3 + facet);
    }
    
    // Three interleaved entries per line: 0 = start index, 1 = end index (-1 after the last line), 2 = width.

    private static int getWidthAt(IntArray array, int i)
    {
    	// Reads facet 0, the line's start index, whatever the method name says.
    	return array.get(packIndex(i,(byte)0));
    }
    
    private static void setWidthAt(IntArray array, int i, int val)
    {
    	array.set(val,packIndex(i,(byte)0));
    }

    private static int getHeightAt(IntArray array, int i)
    {
    	// Reads facet 1, the line's end index.
    	return array.get(packIndex(i,(byte)1));
    }
    
    private static void setHeightAt(IntArray array, int i, int val)
    {
    	array.set(val,packIndex(i,(byte)1));
    }
    
    private static int getBreakAt(IntArray array, int i)
    {
    	// Reads facet 2, the line's measured width.
    	return array.get(packIndex(i,(byte)2));
    }
    
    private static void setBreakAt(IntArray array, int i, int val)
    {
    	array.set(val,packIndex(i,(byte)2));
    }
    
    /**
     * Walks the text once, relying on byteAt returning 0 at its end, while tracking the running
     * width and the best break point so far. When a forced break appears or a character overflows
     * maxLineWidth, the line is ended at breakPos, skipped characters are trimmed, its start, end
     * and width are recorded, and scanning resumes after the break. Returns the number of closed
     * lines; a closing start with end -1 follows the last one.
     */
    private int computeBreaks(IconSet font, int maxLineWidth, IntArray out)
    {
        final ByteString text = this.text;

        // state: 4 = no break point yet, 2 and 1 = weaker break points, 0 = the line ends here.
        short lineNumber = 1;
        int state = 4;
        short breakPos = -1;
        int width = 0;
        int breakWidth = 0;
        boolean skipChar = false;
        short advanceWhitespace = 0; // characters dropped before the break point

        // mark the line as starting at 0, we'll mark it as ending later.
        ensureCapacity(out, 2);
        setWidthAt(out, 0, 0);
        short i = 0;

        byte next = text.byteAt(0);
        int nextClass = CharFlags.charClass(next);

        // Handle the initial empty line.
        if (next == 0)
        {
            setHeightAt(out, 0, 0);
            // no chars on this line, next line starts at the 1st char as normal.
            setWidthAt(out, 1, 1);
            lineNumber = 2;
        }
        
        while (next != 0)
        {
            byte ch = next;
            int chClass = nextClass;
            next = text.byteAt(i + 1);
            nextClass = CharFlags.charClass(next);

            boolean fitsOnLine = true;
            // The fit test measures with the final flag true, while the running width uses false;
            // a character that exactly fills the line fits only if the next one has flag 8.
            int widthWithChar = width + font.charWidth(ch, width == 0, true);
            if (widthWithChar > maxLineWidth) // Doesn't fit
            {
                fitsOnLine = false;
            }
            else if (widthWithChar == maxLineWidth)
            {
                fitsOnLine = CharFlags.hasFlag8(nextClass);
            }
            
            width += font.charWidth(ch, width == 0, false);

            boolean markBreak = false;
            // For \r followed by \n only skipChar is set; the \n then forces the break and drops
            // two characters instead of one.
            if (ch == '\r' && next == '\n')
            {
                skipChar = true;
            }
            else
            {
                // A flag-16 character ends the line here; if it directly follows a flag-8 break,
                // its skip count adds to the earlier one so both are dropped.
                if (CharFlags.hasFlag16(chClass))
                {
                    short amount = (short) (1 + (skipChar ? 1 : 0));
                    if (state == 1 && breakPos == i - amount)
                    {
                        advanceWhitespace += amount;
                    }
                    else
                    {
                        advanceWhitespace = amount;
                    }
                    state = 0;
                    markBreak = true;
                }
                else if (state >= 1 && CharFlags.hasFlag8(chClass))
                {
                    if (state == 1 && breakPos == i - 1)
                    {
                        advanceWhitespace++;
                    }
                    else
                    {
                        advanceWhitespace = 1;
                    }
                    state = 1;
                    markBreak = true;
                }

                if (fitsOnLine)
                {
                    // A flag-4 character followed by a flag-2 one gives a weaker break after the
                    // first, keeping both characters on the line.
                    if (state >= 2 && CharFlags.hasFlag4(chClass) && CharFlags.hasFlag2(nextClass))
                    {
                        state = 2;
                        advanceWhitespace = 0;
                        markBreak = true;
                    }
                    // end of text finishes the line
                    if (state != 0 && next == 0)
                    {
                        state = 0;
                        // At the end of the text the skip count survives only if this character
                        // was itself a break point.
                        if (!markBreak)
                        {
                            advanceWhitespace = 0;
                        }
                        markBreak = true;
                    }
                }
                else if (state == 4)
                {
                    // no break point yet: break before this character
                    breakPos = (short) (i - 1);
                    // breakWidth excludes the character that did not fit, and the loop resumes at
                    // that character on the next line.
                    breakWidth = width - font.charWidth(ch, width == 0, false);
                }

                if (markBreak)
                {
                    breakPos = i;
                    breakWidth = width;
                }

                if (state == 0 || !fitsOnLine)
                {
                    // Rewinding i to breakPos makes the ++i below start the next line right after
                    // the break, so characters read past it are scanned again.
                    i = breakPos;
                    byte last = text.byteAt(breakPos);
                    // drop the skipped characters from the end of the line
                    while (i - advanceWhitespace < breakPos)
                    {
                        breakWidth -= font.charWidth(last, breakWidth == 0, false);
                        breakPos--;
                        if (breakPos >= 0)
                        {
                            last = text.byteAt(breakPos);
                        }
                    }
                    
                    // When breakPos lies past the line's start, the last kept character is
                    // re-measured with the final flag true, as in the fit test.
                    if (breakPos > getWidthAt(out, lineNumber - 1))
                    {
                        int trimmed = breakWidth - font.charWidth(last, breakWidth == 0, false);
                        breakWidth = trimmed + font.charWidth(last, trimmed == 0, true);
                    }
                    
                    ensureCapacity(out, lineNumber + 1);
            		setBreakAt(out, lineNumber - 1, breakWidth);
                    setHeightAt(out, lineNumber - 1, breakPos);
                    // The next line starts one past i, after any dropped characters.
                    setWidthAt(out, lineNumber, i + 1);
                    ++lineNumber;
                    
                    // next is reloaded because i moved back.
                    next = text.byteAt(i + 1);
                    nextClass = CharFlags.charClass(next);
                    breakPos = -1;
                    width = 0;
                    skipChar = false;
                    state = 4;
                    advanceWhitespace = 0;
                }
            }
            ++i;
        }

        ensureCapacity(out, lineNumber + 1);
        setWidthAt(out, lineNumber, i); // last line ends on the last char.
        setHeightAt(out, lineNumber, -1);
        
        // lineNumber starts at 1 and runs one past the closed lines; empty text sets it to 2,
        // giving one empty line.
        return lineNumber - 1;
    }
    
    private byte getFontHeight()
    {
        return font.getLayer();
    }

    public final short getStart()
    {
        // Width of the single line, or of the first wrapped line.
        return getGlyph(0);
    }
    
    private void measureAll()
    {
        measureLines(true);
    }

    /**
     * Wrapped text with several lines goes through drawRowSpans with the packed line table;
     * otherwise drawCell draws textLength characters using glyphWidths[0], which must already be
     * built. text must be non-null.
     */
    public final void draw(RectPacker renderer)
    {
        final ByteString myText = text;
        final IconSet fnt = font;
        
        if (myText.isEmpty() || fnt == null)
            return;
        
        if (wrapping && lineCount > 1)
        {
            renderer.drawRowSpans(
                    myText,
                    lineBreaks,
                    lineCount,
                    posX,
                    posY,
                    width,
                    height,
                    currentLine,
                    fnt,
                    alignment,
                    glyphWidths
                    );
        }
        else
        {
            renderer.drawCell(myText, posX, posY, width, height, fnt, alignment, 0, textLength, glyphWidths[0]);
        }
    }
}
