public final class LayoutUtil {

    public static void layoutPair(ListComponent list, ByteString text) {
        SpriteGroup2 content = (SpriteGroup2) list.childAt(0);
        SpriteGroup2 controls = (SpriteGroup2) list.childAt(1);
        ToggleSlot firstSlot = (ToggleSlot) controls.childAt(0);
        ToggleSlot secondSlot = (ToggleSlot) controls.childAt(1);
        short y = list.width;
        short h = list.height;
        int h1 = h;
        short z1 = controls.height;
        list.startArrow = secondSlot;
        list.endArrow = firstSlot;
        list.layer = content;
        LineLayout label = (LineLayout) list.getItem(0);
        label.setParent(content);
        label.setTextData(text);
        int l = label.font.getKind();
        short l1 = label.lineCount;
        short l2 = y;
        short l3 = (short) (l1 * l);
        label.setSize(l2, l3);
        // Text taller than the list: shrink the content to whole lines and move the controls below it.
        if (l1 > h / l) {
            h1 = l * ((h - z1) / l);
            controls.setPosition(controls.posX, (short) (h - z1));
        }
        content.setSize(y, (short) h1);
        list.alignLayer();
    }
}
