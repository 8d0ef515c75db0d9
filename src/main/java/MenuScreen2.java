/**
 * Adds to a result screen the menu list taken from data entry -1 and remembers its selection
 * across dispose. Key -68, when the parent does not handle it, is checked again using the selected
 * item's flags as the key.
 */
public class MenuScreen2 extends ResultScreen {

    public MenuList owner;
    public int lastIndex;

    public MenuScreen2(int id, int x) {
        super(id, x);
    }

    @Override
    public void load() {
        super.load();
        owner = MenuList.cast5(data.get(-1));
    }

    @Override
    public void dispose() {
        if (owner != null) {
            lastIndex = owner.selected;
            owner = null;
        }
        super.dispose();
    }

    @Override
    public boolean isUnlocked(int key) {
        boolean dispatched = super.isUnlocked(key);

        if (!dispatched && key == -68) {
            int index = owner.selected;
            dispatched = isUnlocked(owner.itemAt(index).flags);
        }

        return dispatched;
    }

    public final void tick() {
        // owner must have been set by load; restores the remembered selection by activating and
        // selecting that item.
        owner.itemAt(lastIndex).activate();
        owner.selectWith(lastIndex, true);
    }

}
