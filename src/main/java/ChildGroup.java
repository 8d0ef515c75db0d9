/*
 * Groups child Observers and steps them forward. On onResize, while isReady is false, the step n
 * may be scaled by mask with the fraction carried in remainder. The step is then added to
 * accumulator, and the new total and step go to every child. Removing a child only nulls its slot
 * and sets dirty, so a tick in progress keeps its indices. flushDirty compacts the vector
 * afterwards, at the end of each onResize.
 */
import java.util.Vector;

public class ChildGroup extends Observer
{
    public Vector children;
    public int accumulator;
    public boolean active;
    public int mask;
    public int remainder;
    public boolean dirty;
    
    public ChildGroup() {
        // Starts mask at pow2(16), the value onResize treats as no scaling, so the step passes
        // through unchanged.
        this.mask = FixedMath.identity(FixedMath.pow2(16));
        this.remainder = FixedMath.identity(FixedMath.zero());
        this.children = EgVectorUtil.newVector();
    }
    
    /**
     * Reads fields in a fixed order: accumulator, active, mask, then the child list. Loaded
     * children have no null slots, so dirty is cleared.
     */
    public void readState(final DataReader dataReader) {
        this.accumulator = dataReader.readInt();
        this.active = dataReader.readBool();
        this.mask = dataReader.readFixed();
        EgVectorUtil.loadFromAy(dataReader, this.children);
        this.dirty = false;
    }
    
    public void tickChildren(final int n, final int n2) {
        // Taken before the loop; any child added during the loop has an index at or past this
        // count and gets a step of 0.
        final int size = EgVectorUtil.sizeOf(this.children);
        for (int i = 0; i < EgVectorUtil.sizeOf(this.children); ++i) {
            final Observer child = EgVectorUtil.getEg(i, this.children);
            if (child != null) {
                int n3 = n2;
                if (i >= size) {
                    n3 = 0;
                }
                child.onResize(n, n3);
            }
        }
    }
    
    public final void setMask(final int n) {
        this.mask = FixedMath.shiftRight(0, n);
    }
    
    public final int getMask() {
        return FixedMath.shiftLeftBy(0, this.mask);
    }
    
    public static ChildGroup asChildGroup(final Object o) {
        return (ChildGroup)o;
    }
    
    /**
     * The accumulator parameter is overwritten before use, so the incoming value is ignored.
     */
    public final void onResize(int accumulator, int n) {
        if (!this.isReady()) {
            final int mask = this.mask;
            // Scaling is skipped when mask equals pow2(16). Otherwise n is scaled by mask through
            // mulShift. The leftover part below 16 bits is kept in remainder and added back on the
            // next call, so small steps are not lost.
            if (!FixedMath.equalTo(FixedMath.pow2(16), mask)) {
                final int shiftLeft = FixedMath.shiftLeft(n, 16);
                final int mulShift = FixedMath.mulShift(this.mask, 16, shiftLeft);
                final int value = FixedMath.identity(FixedMath.addInt(this.remainder, mulShift));
                n = FixedMath.shiftRightBy(16, value);
                this.remainder = FixedMath.subInt(FixedMath.shiftLeft(n, 16), value);
            }
            accumulator = (this.accumulator += n);
            this.tickChildren(accumulator, n);
        }
        // Runs even when the group is ready, so slots nulled by removeChild are compacted on every
        // call.
        this.flushDirty();
    }
    
    public final void deactivate() {
        this.active = false;
    }
    
    public final void activate() {
        this.active = true;
    }
    
    public final void reset() {
        this.accumulator = 0;
        this.active = true;
    }
    
    /**
     * No effect if the observer is already present, so each child appears at most once.
     */
    public void addChild(final Observer observer) {
        if (!this.hasChild(observer)) {
            EgVectorUtil.addEg(observer, this.children);
        }
    }
    
    public void removeChild(final Observer observer) {
        final int index = EgVectorUtil.indexOfEg(observer, this.children);
        if (index >= 0) {
            EgVectorUtil.setEg(null, index, this.children);
            this.dirty = true;
        }
    }
    
    public final boolean hasChild(final Observer observer) {
        return EgVectorUtil.indexOfEg(observer, this.children) >= 0;
    }
    
    /**
     * An active group, or one with a zero mask, is ready and does not advance in onResize.
     */
    public final boolean isReady() {
        return this.active || FixedMath.equalTo(FixedMath.zero(), this.mask);
    }
    
    /**
     * Fills each null slot with the last element, then drops the last slot, until no null is left.
     * This changes child order. If the last element is itself null, the loop simply runs again.
     */
    public void flushDirty() {
        if (this.dirty) {
            final Vector children = this.children;
            while (true) {
                final int index = EgVectorUtil.indexOfEg(null, children);
                if (index == -1) {
                    break;
                }
                EgVectorUtil.setEg(EgVectorUtil.getEg(EgVectorUtil.sizeOf(children) - 1, children), index, children);
                EgVectorUtil.removeEgAt(EgVectorUtil.sizeOf(children) - 1, children);
            }
            this.dirty = false;
        }
    }
    
    public final int childCount() {
        return EgVectorUtil.sizeOf(this.children);
    }
    
    public final Observer getChild(final int n) {
        return EgVectorUtil.getEg(n, this.children);
    }
}
