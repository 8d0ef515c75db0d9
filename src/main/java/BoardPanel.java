/**
 * Result screen that takes a list component from data entry -1 on load, aligns its layer on show,
 * refreshes it every tick and drops it on dispose.
 */
public class BoardPanel extends ResultScreen {

    public BoardPanel(int width, int height) {
        super(width, height);
    }

    public void show() {
        super.show();
        board.alignLayer();
    }

    public void load() {
        super.load();
        board = ListComponent.cast3(data.get(-1));
    }

    public void dispose() {
        board = null;
        super.dispose();
    }

    public void tick() {
        super.tick();
        board.refresh();
    }

    public ListComponent board;
}
