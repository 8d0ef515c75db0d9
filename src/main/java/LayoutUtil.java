/**
 * Arranges a list component with child 0 as its scrolling content layer and child 1 as a control
 * group holding two toggle slots. The second slot becomes the start arrow and the first becomes
 * the end arrow. Item 0 receives the text and is sized to its line count times the font's line
 * height, and the content layer then gets the list's full height, or a trimmed one.
 */
public final class LayoutUtil {

    public static void layoutPair(ListComponent list, ByteString text) {
        SpriteGroup2 content = (SpriteGroup2) list.childAt(0);
        SpriteGroup2 controls = (SpriteGroup2) list.childAt(1);
        ToggleSlot firstSlot = (ToggleSlot) controls.childAt(0);
        ToggleSlot secondSlot = (ToggleSlot) controls.childAt(1);
        short width = list.width;
        short height = list.height;
        int contentHeight = height;
        short controlsHeight = controls.height;
        list.startArrow = secondSlot;
        list.endArrow = firstSlot;
        list.layer = content;
        LineLayout label = (LineLayout) list.getItem(0);
        label.setParent(content);
        label.setTextData(text);
        int lineHeight = label.font.getKind();
        short lines = label.lineCount;
        label.setSize(width, (short) (lines * lineHeight));
        // Text taller than the list: shrink the content to whole lines and move the controls below it.
        if (lines > height / lineHeight) {
            // Example: height 100, controls 20 and line height 12 give 80 / 12 = 6 lines, so the
            // content is 72 high and the controls sit at y 80.
            contentHeight = lineHeight * ((height - controlsHeight) / lineHeight);
            controls.setPosition(controls.posX, (short) (height - controlsHeight));
        }
        content.setSize(width, (short) contentHeight);
        list.alignLayer();
    }
}
