// Text helper: texts from the language records (values are ByteStrings, looked up by id), time formats and in-place ByteString edits.
public final class TextUtil
{
    // language-dependent records (bit 31): common text 94+lang, menu text 99+lang, game text 104+lang
    public static final int COMMON_TEXT = -2144403367;
    public static final int MENU_TEXT = -2144239526;
    public static final int GAME_TEXT = -2144075685;

    // value[id] of the text record under key
    public static ByteString lookupText(int id, int key)
    {
        TileSlot slot = ObjectCache.acquire(key);
        ByteString text = ByteString.cast(slot.holder.get(id));
        ObjectCache.release(slot);
        return text;
    }

    // text of the game-text record (in-game screens and the modes)
    public static ByteString getDescText(int id)
    {
        return lookupText(id, GAME_TEXT);
    }

    // text of the menu-text record
    public static ByteString getNameText(int id)
    {
        return lookupText(id, MENU_TEXT);
    }

    // replaces every occurrence of token in text by value
    public static void replaceAll(ByteString text, ByteString token, ByteString value)
    {
        int len = text.size();
        int tokenLen = token.size();
        int valueLen = value.size();
        if (tokenLen == 0)
            return;
        int count = 0;
        for (int i = indexOf(text, token, 0); i >= 0; i = indexOf(text, token, i + tokenLen))
            count++;
        if (count == 0)
            return;
        byte[] out = new byte[len + count * (valueLen - tokenLen) + 1];
        int pos = 0;
        int from = 0;
        for (int i = indexOf(text, token, 0); i >= 0; i = indexOf(text, token, from))
        {
            while (from < i)
                out[pos++] = text.byteAt(from++);
            for (int k = 0; k < valueLen; k++)
                out[pos++] = value.byteAt(k);
            from = i + tokenLen;
        }
        while (from < len)
            out[pos++] = text.byteAt(from++);
        text.assign(out, 0, pos);
    }

    private static int indexOf(ByteString text, ByteString token, int from)
    {
        int last = text.size() - token.size();
        int tokenLen = token.size();
        for (int i = from; i <= last; i++)
        {
            int k = 0;
            while (k < tokenLen && text.byteAt(i + k) == token.byteAt(k))
                k++;
            if (k == tokenLen)
                return i;
        }
        return -1;
    }

    // "M:SS" of a time in ms
    public static ByteString formatMinutes(int ms)
    {
        int seconds = ms / 1000;
        byte[] out = new byte[16];
        int pos = putNumber(out, 0, seconds / 60, 1);
        out[pos++] = ':';
        pos = putNumber(out, pos, seconds % 60, 2);
        return new ByteString(out);
    }

    // "H:MM:SS" of a time in ms
    public static ByteString formatHms(int ms)
    {
        int seconds = ms / 1000;
        byte[] out = new byte[20];
        int pos = putNumber(out, 0, seconds / 3600, 1);
        out[pos++] = ':';
        pos = putNumber(out, pos, seconds / 60 % 60, 2);
        out[pos++] = ':';
        pos = putNumber(out, pos, seconds % 60, 2);
        return new ByteString(out);
    }

    // writes value with at least minDigits digits at pos, returns the position after it
    private static int putNumber(byte[] out, int pos, int value, int minDigits)
    {
        int digits = 1;
        for (int v = value / 10; v > 0; v /= 10)
            digits++;
        if (digits < minDigits)
            digits = minDigits;
        for (int i = digits - 1; i >= 0; i--)
        {
            out[pos + i] = (byte)('0' + value % 10);
            value /= 10;
        }
        return pos + digits;
    }

    // index of the item whose id (ToggleSlot.flags) is id, or -1
    public static int indexOfId(MenuList list, int id)
    {
        int count = list.getCount();
        for (int i = 0; i < count; i++)
            if (list.itemAt(i).flags == id)
                return i;
        return -1;
    }

    // takes item index out of the list and its view
    public static void removeAt(MenuList list, int index)
    {
        int count = list.getCount();
        if (index < 0 || index >= count)
            return;
        list.getItem(index).setParent((SpriteGroup2)null);
        for (int i = index; i < count - 1; i++)
            list.setItem(i, list.getItem(i + 1));
        list.setItem(count - 1, null);
        list.setCount(count - 1);
    }

    // a trimmed copy (spaces, tabs, line ends)
    public static ByteString trim(ByteString text)
    {
        ByteString copy = new ByteString(text);
        copy.trim();
        return copy;
    }

    // upper case in place (ASCII and Latin-1 letters)
    public static void toUpperCase(ByteString text)
    {
        int len = text.size();
        for (int i = 0; i < len; i++)
        {
            int b = text.byteAt(i) & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 224 && b <= 246) || (b >= 248 && b <= 254))
                text.setByte(i, (byte)(b - 32));
        }
    }

    // digit of a key code ('0'..'9' are keys 7..16), or -1
    public static int toIndex(int key)
    {
        return key >= 7 && key <= 16 ? key - 7 : -1;
    }
}
