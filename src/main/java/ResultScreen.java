/**
 * A level screen that acquires cached resource 360459 in start and releases it in dispose. It is
 * complete only when the base level is complete and that resource is active. Ids 23, 6, 7 and 8
 * are treated as special; other ids also need a tertiary selector buffer, which start ensures for
 * them. onRefresh auto-selects item 0 once when sound is on.
 */
public class ResultScreen extends GameLevel2 {

	public SlotTable3 slotTable = Engine.getInstance().getSlotTable();
	public TileSlot resource2;

	public void dispose() {
		if (resource2 != null) {
			ObjectCache.release(resource2);
			resource2 = null;
		}
		super.dispose();
	}

	public boolean isComplete() {
		// Null-safe: before start or after dispose this is false, which blocks completion.
		boolean flag = resource2 != null && resource2.isActive();
		boolean flag1 = flag;

		if (!super.isComplete()) {
			return false;
		}
		if (!flag1) {
			return false;
		}

		if (!isSpecial() && !Engine.getInstance().getSelector().buffer.hasTertiary()) {
			return false;
		} else {
			return true;
		}
	}

	public void show() {
		super.show();
		onRefresh();
	}

	public final void onRefresh() {
		Selector selector = Engine.getInstance().getSelector();
		if (SettingsStore.isSoundOn() && !selector.dirty && !isSpecial()
				&& selector.buffer.hasTertiary()) {
			// dirty is set before select, so later refreshes skip the auto-select.
			selector.dirty = true;
			selector.select(0, true);
		}
	}

	public final boolean isSpecial() {
		int kind = id;
		return kind == 23 || kind == 6 || kind == 7
				|| kind == 8;
	}

	public ResultScreen(int i, int j) {
		super(i, j);
		state = 2;
	}

	public void load() {
		super.load();
	}

	public void start() {
		super.start();
		resource2 = ObjectCache.acquire(360459);
		if (!isSpecial()) {
			Engine.getInstance().getSelector().buffer.ensureTertiary();
		}
	}

	public void onReset() {
		Engine.getInstance().getSceneManager().setMode((byte) 0);
	}
}
