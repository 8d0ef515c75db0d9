/**
 * Selectable menu cell with enabled, hovered and active states. Every state change is reported
 * through dispatchEvent: -127 for hover, -125 for active and -126 for enabled, with -124 as a
 * feedback cue. handleEvent turns input events into these changes. readFrom loads the link, the
 * enabled flag, state, flags and the toggleable bit from data, and resolveActive follows the link
 * while the slot is enabled. A toggleable slot registers while active, and onResize sends -125
 * with param 2 each time its timer passes 150.
 */
public final class ToggleSlot extends SpriteGroup2 {
    public Cell linked;
    public boolean toggleable;
    public boolean hovered;
    public boolean active;
    public boolean enabled;
    public int timer;
    public short flags;
    /**
     * Stays -1 until readFrom reads a state byte.
     */
    public byte state = -1;
    
    public ToggleSlot() {
        this.visible = false;
    }

    private void deactivate() {
        if (this.active) {
            this.applyActive(false);
            // Param 3 tells a forced deactivation apart from setActive's 0 and 1.
            this.dispatchEvent(this, -125, 3);
        }
    }

    public final void setActive(boolean status) {
        // A disabled slot ignores active changes, and a value that does not change sends nothing.
        if (this.enabled) {
            if (status != this.active) {
                this.applyActive(status);
                this.dispatchEvent(this, -125, status ? 1 : 0);
            }
        }
    }

    public final void readFrom(DataReader reader) {
        super.readFrom(reader);
        this.linked = Cell.cast(reader.readObject((byte) 67, true, false));
        this.enabled = reader.readBool();
        this.state = reader.readByte();
        this.flags = reader.readShort();
        this.toggleable = reader.readBool();
    }

    public final void setHoverState(boolean status, boolean forceSound, boolean playFeedback) {
        if (this.enabled) {
            if (status != this.hovered) {
                this.hovered = status;
                this.dispatchEvent(this, -127, status ? 1 : 0);
            }
            // The feedback event fires on every call with status and forceSound both true, even
            // when the slot was already hovered.
            if (status && forceSound) {
                this.dispatchEvent(this, -124, playFeedback ? 1 : 0);
            }
        }
    }

    private void applyActive(boolean value) {
        this.active = value;
        if (this.toggleable) {
            if (value) {
                // The timer starts at -350, so with the threshold of 150 the first repeat comes
                // once more than 500 units have passed.
                this.timer = -350;
                this.register();
            } else {
                this.unregister();
            }
        }
    }

    private void autoDeactivate() {
        if (this.enabled && this.hovered) {
            this.setActive(false);
        }
    }

    private void press() {
        if (this.enabled) {
            this.setHover(true, true);
            this.setActive(true);
        }
    }

    private void reset() {
        this.deactivate();
    }

    public final void setSelected(boolean status) {
        this.setHover(status, false);
    }

    public final void onResize(int x, int deltaTime) {
        this.timer += deltaTime;
        if (this.timer > 150) {
            this.dispatchEvent(this, -125, 2);
            // After a repeat the timer restarts at 0, so each later repeat follows once more than
            // 150 units have built up.
            this.timer = 0;
        }
    }

    public final Cell resolveActive() {
        // A disabled or unlinked slot resolves to itself.
        return (this.enabled && this.linked != null) ? this.linked.resolveActive() : this;
    }

    public final boolean handleEvent(Cell source, int eventCode, int param) {
        // Events -121 to -119 with param 5: -121 deactivates the slot, and -120 and -119 activate
        // it.
        if (eventCode >= -121 && eventCode <= -119 && param == 5) {
            this.setActive(eventCode != -121); 
            return true;
        }
        switch (eventCode) {
            case -118: this.autoDeactivate(); return true;
            case -117:
            case -116: this.press(); return true;
            case -115:
            case -114: this.reset(); return true;
            default: return super.handleEvent(source, eventCode, param);
        }
    }

    public static ToggleSlot from(Object a) { 
        return (ToggleSlot)a; 
    }

    private void setHover(boolean status, boolean forceSound) { 
        this.setHoverState(status, forceSound, true); 
    }

    public final void setEnabled2(boolean status) {
        if (status != this.enabled) {
            // Active and hover are cleared while the slot is still enabled, because setHoverState
            // ignores disabled slots.
            if (!status) {
                this.deactivate();
                this.setSelected(false);
            }
            this.enabled = status;
            this.dispatchEvent(this, -126, status ? 1 : 0);
            if (!this.enabled) { 
                // If the slot being disabled is the current node, GameApp.activate is called.
                if (this.isCurrentNode()) {
                    GameApp.getInstance().activate();
                }
            }
        }
    }
}
