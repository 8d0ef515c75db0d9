/**
 * Page with options
 *
 */
public final class OptionsMenu extends MenuScreen2 {

    public final void onStart() {
        super.onStart();
        ReelScroller scroller = Engine.getInstance().getScroller();
        // Runs the scroller to its finish in direction -1 when reversed, which isUnlocked sets
        // when item -53 is chosen, and in direction 1 otherwise.
        scroller.finish(reversed ? -1 : 1);
    }

    public final boolean canExit() {
        // The page can close only once the superclass allows it and the scroller also reports that
        // it has reached its end.
        return super.canExit() && Engine.getInstance().getScroller().isAtEnd();
    }

    public final boolean onKey(int key) {
        // Key 1 is answered by the scene manager's readiness and never reaches the superclass
        // handler.
        return key == 1 ? Engine.getInstance().getSceneManager().isReady() : super.onKey(key);
    }

    public final void show() {
        super.show();

        // when opened from level 32, remove item -38
        if (parent != null && parent.id == 32) {
            final int removeIdx = TextUtil.indexOfId(owner, -38);
            TextUtil.removeAt(owner, removeIdx);
        }

        // arrange the option values: Tick the states of options
        LayoutHelper.arrangeLayout(MenuList.cast5(data.get(4)), SettingsStore.isSoundOn() ? 1 : 0);
        // Integer division turns the volume into an option index; for example, a volume of 153
        // gives index 3.
        LayoutHelper.arrangeLayout(MenuList.cast5(data.get(5)), VolumeManager.getInstance().volume / 51);
        LayoutHelper.arrangeLayout(MenuList.cast5(data.get(6)), Vibrator.instance().enabled ? 1 : 0);

        // unset blocked state
        dispatcher.setActive(false);
        Engine.getInstance().getScroller().init(id, sceneRef, owner);

        // set the selected value
        if (lastIndex == -1) lastIndex = owner.getCount() - 1;
        // lastIndex starts at -1, so the first show selects the last item; with 5 items that is
        // index 4.
        LayoutHelper.arrangeLayoutWithOptions(owner, lastIndex, false, false);
    }

    public final void onPause() {
        Engine.getInstance().getSceneManager().setMode((byte) 0);
    }

    public final boolean dispatch(Cell sender, int evt, int aux) {
        boolean ret = super.dispatch(sender, evt, aux);
        // an entry that gets the selection turns the reel to it
        if (evt == -127 && aux == 1 && sender.parent == owner.layer) Engine.getInstance().getScroller().scrollTo(owner.selected);
        // Event 100 activates the dispatcher unless the selected item's flags are 14, and event
        // 101 deactivates it.
        if (evt == 100 && owner.itemAt(owner.selected).flags != 14) {
            dispatcher.setActive(true);
        } else if (evt == 101) {
            dispatcher.setActive(false);
        } else if (evt == -106 && aux == 1) {
            final ToggleSlot selectedItem = ((MenuList) sender).itemAt(((MenuList) sender).selected);
            // For event -106 with aux 1, the superclass result is replaced by isUnlocked of the
            // item's flags, but only when the item's state is not -2.
            if (selectedItem.state != -2) ret = isUnlocked(selectedItem.flags);
        }
        return ret;
    }

    public final boolean isUnlocked(int value) {
        // an unlocked list accepts these items directly
        if (!owner.visible && (value == -53 || value == -38 || value == -9)) return true;
        // activate switch for toggling direction
        if (value == -53) reversed = true;

        // The sound state is read before the superclass handles the value, so update runs only
        // when item -43 was chosen while sound was off.
        boolean hasSoundState = value == -43 && !SettingsStore.isSoundOn();
        final boolean dispRes = super.isUnlocked(value);
        if (hasSoundState) update();
        return dispRes;
    }

    public boolean reversed;

    {
        // -1 means nothing is selected yet; show replaces it with the last item's index.
        lastIndex = -1;
    }


    public OptionsMenu(int id, int key) {
        super(id, key);
    }

    public final void dispose() {
        Engine.getInstance().getScroller().release();
        super.dispose();
    }
}
