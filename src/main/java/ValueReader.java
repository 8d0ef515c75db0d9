/**
 * Reads one value from a DataReader, choosing its form by a type code. Boolean, byte, short and
 * int codes return boxed values; a short triple is read into a new array; composite types are
 * constructed and then fill themselves from the reader through their own read method; and a few
 * codes call static readers that return the value directly. Each case consumes only what its
 * reader reads, so callers must pass the code matching the stream's next value.
 */
public final class ValueReader {

    public static Object readValue(DataReader source, byte valueType) {
        switch (valueType) {
            case 1:
                return new Boolean(source.readBool());
            case 2:
                return new Byte(source.readByte());
            case 3:
                return new Short(source.readShort());
            case 5:
                return new Integer(source.readInt());
            case 20:
                // A fresh three-entry array is filled from the reader, so every call returns its
                // own array.
                short[] triple = ShortTriple.newShortTriple();
                ShortTriple.readTriple(source, triple);
                return triple;
            case 33:
                // The empty byte array is passed as the fallback value for the resource read.
                return ResourceBytes.readOrDefault(source, (byte[]) ResourceBytes.empty());
            case 35:
                ByteString byteString = new ByteString();
                byteString.readFrom(source);
                return byteString;
            case 36:
                IconSet iconSet = new IconSet();
                iconSet.readFrom(source);
                return iconSet;
            case 37:
                SpriteFrames record = new SpriteFrames();
                record.load(source);
                return record;
            case 43:
                MapDataUpdate mapUpdate = new MapDataUpdate();
                mapUpdate.readImage(source);
                return mapUpdate;
            case 51:
                GlyphLayout glyphLayout = new GlyphLayout();
                glyphLayout.load(source);
                return glyphLayout;
            case 52:
                // Returns whatever the static reader builds, with no wrapper object.
                return ShortArrays.readShorts(source);
            case 53:
                ImageSprite imageSprite = new ImageSprite();
                imageSprite.readFrom(source);
                return imageSprite;
            case 68:
                SpriteGroup2 spriteGroup = new SpriteGroup2();
                spriteGroup.readFrom(source);
                return spriteGroup;
            case 71:
                LineLayout lineLayout = new LineLayout();
                lineLayout.load(source);
                return lineLayout;
            case 76:
                SavedDataScreen savedDataScreen = new SavedDataScreen();
                savedDataScreen.readState(source);
                return savedDataScreen;
            case 83:
                MimeHolder mimeHolder = new MimeHolder();
                mimeHolder.readFrom(source);
                return mimeHolder;
            case 85:
                ChildGroup childGroup = new ChildGroup();
                childGroup.readState(source);
                return childGroup;
            case 86:
                SlotTable2 slotTable2 = new SlotTable2();
                slotTable2.readState(source);
                return slotTable2;
            case 88:
                Widget widget = new Widget();
                widget.readFrom(source);
                return widget;
            case 89:
                return Interpolator.readData(source);
            case 90:
                ScrollingMap scrollingMap = new ScrollingMap();
                scrollingMap.readFrom(source);
                return scrollingMap;
            case 91:
                PngImage pngImage = new PngImage();
                pngImage.readImage(source);
                return pngImage;
            case 96:
                MenuList menuList = new MenuList();
                menuList.readFrom(source);
                return menuList;
            case 97:
                ToggleSlot toggleSlot = new ToggleSlot();
                toggleSlot.readFrom(source);
                return toggleSlot;
            case 98:
                ListComponent listComponent = new ListComponent();
                listComponent.readFrom(source);
                return listComponent;
            // Unknown codes return null without reading anything, so the reader's position does
            // not change and callers must check for null.
            default:
                return null;
        }
    }
}
