/**
 * Animates a reel over the enabled items of a MenuList. init builds the reel and one or two result
 * slots from a cached resource, and scrollTo starts a run towards an item. The Observer callback
 * onResize then drives the phases noted on phase and shows the menu again at the end. Enabled
 * items map to reel indexes through indexMap. The last locked index for each mode group lives in
 * lastSelected, which release keeps, so a later init for that group starts at endPos instead of 0.
 * init must run before scrollTo, finish or isAtEnd, since all three use its scroller.
 */
public final class ReelScroller extends Observer {
   public ChildGroup scroller;
   public ChildGroup[] scrollers;
   public SpriteGroup2 baseLayer;
   public SpriteGroup2[] layers;
   public TileSlot resourceHandle;
   public SpriteFrames[] frames;
   /**
    * For each reel index this holds 1, 3 or 5, taken from the item's flags: 0 gives 1, 18 gives 3,
    * and any other value gives 5.
    */
   public int[] values;
   /**
    * Maps a scene item index to a reel index, which is the number of enabled items visited before
    * it in init's order; a disabled item shares the number of the next enabled one.
    */
   public int[] indexMap;
   public int mode;
   public ScrollingMap[] items;
   public ScrollingMap[] sprites;
   public BorderPainter[] stops;
   public int slotCount;
   public int currentSlot;
   public int count;
   public int currentIndex;
   public int lastFocus;
   public MenuList scene;
   public int endPos;
   public int targetPos;
   public int lastPos;
   public int maxIndex;
   public boolean firstMove;
   /**
    * The idle countdown, in onResize delta units, before slot 0 restarts. startSlot(0) sets it to
    * 3000 and setStop clears it.
    */
   public int delay;
   // -1 idle, 0 moving towards the target, 1 settling on the target, 2 revealing the result
   public int phase;
   public int direction;
   public int baseOffset;
   public int stepSize;
   public int stepDelta;
   public int startSpeed;
   public int span;
   public boolean hasAlt;
   /**
    * Indexed by slotIndex: mode 12 uses 0, mode 17 uses 1 and any other mode uses 2. A value of -1
    * means nothing has been locked yet.
    */
   public int[] lastSelected;

   private int pickAnimId(int slot) {
      int animId;
      if (slot == 0) {
         animId = this.mode == 12 ? 56 : 65;
      } else {
         animId = 70;
      }

      return animId;
   }

   private void setStop(int value, boolean instant) {
      // The non-instant path gives setMask FixedMath.shiftLeft(value, 16) unchanged; scrollTo
      // passes a value of 1 or -1 for the run direction.
      int mask = instant ? FixedMath.mulInt(2, FixedMath.divInt(3, FixedMath.shiftLeft(value, 16))) : FixedMath.shiftLeft(value, 16);
      this.scroller.setMask(mask);
      this.scroller.deactivate();

      // Each result slot is reset to 0 and restarted, and the menu is hidden, so a new run starts
      // with no result shown.
      for(int i = 0; i < this.slotCount; ++i) {
         this.scrollers[i].accumulator = 0;
         this.scrollers[i].onResize(0, 0);
         this.scrollers[i].activate();
      }

      this.setInteractive(false);
      this.delay = 0;
   }

   private void startSlot(int slot) {
      this.scrollers[slot].deactivate();
      // onResize waits for the current slot to move past 150 from this 100 before showing the
      // menu.
      this.scrollers[slot].accumulator = 100;
      this.scrollers[slot].onResize(100, 0);
      if (slot == 0) {
         this.delay = 3000;
      }

      this.currentSlot = slot;
   }

   private static int slotIndex(int mode) {
      return mode == 12 ? 0 : (mode == 17 ? 1 : 2);
   }

   private int soundFor(int mode) {
      int sound = -1;
      // Returns the resource entry where this mode's reel settings start: 0 for modes 12 and 17,
      // 37 for mode 9, and -1 for the others.
      if (mode != 12 && mode != 17) {
         if (mode == 9) {
            sound = 37;
         }
      } else {
         sound = 0;
      }

      return sound;
   }

   public ReelScroller() {
      this.currentIndex = -1;
      this.lastFocus = -1;
      this.maxIndex = -1;
      this.firstMove = true;
      this.lastPos = -1;
      this.mode = 0;
      this.direction = 1;
      this.phase = -1;
      this.lastSelected = new int[3];

      for(int i = 0; i < this.lastSelected.length; ++i) {
         this.lastSelected[i] = -1;
      }

   }

   public final void init(int mode, SpriteGroup2 baseLayer, MenuList scene) {
      this.resourceHandle = ObjectCache.acquire(2687058);
      this.scene = scene;
      this.mode = mode;
      int itemCount = scene.getCount();
      this.indexMap = new int[itemCount];
      this.values = new int[itemCount];
      int j = 0;

      for(int i = 0; i < itemCount; ++i) {
         int index = i;
         // Modes 12 and 17 count from the last item. For example, with items A, B (disabled) and
         // C, C gets 0, B gets 1 and A gets 1.
         if (mode == 12 || mode == 17) {
            index = itemCount - i - 1;
         }

         this.indexMap[index] = j;
         if (scene.itemAt(index).enabled) {
            short flags = scene.itemAt(index).flags;
            if (flags == 0) {
               this.values[j] = 1;
            } else if (flags == 18) {
               this.values[j] = 3;
            } else {
               this.values[j] = 5;
            }

            ++j;
         }
      }

      DataReader reader = this.resourceHandle.holder;
      this.baseLayer = SpriteGroup2.fromObject(reader.get(74));
      this.baseLayer.setParent(baseLayer);
      this.baseLayer.refresh();
      // The seven settings below are read with index -1 after nextIndex is set to the mode's start
      // entry. baseIdx then takes nextIndex as left by those reads, and the per-item layers are
      // read from there.
      reader.nextIndex = this.soundFor(mode);
      this.baseOffset = reader.getInt(-1);
      this.stepSize = reader.getInt(-1);
      int itemStart = reader.getInt(-1);
      this.stepDelta = reader.getInt(-1);
      this.startSpeed = reader.getInt(-1);
      this.span = reader.getInt(-1);
      this.scroller = ChildGroup.asChildGroup(reader.get(-1));
      this.hasAlt = reader.getBoolean(-1);
      this.items = new ScrollingMap[j];
      int baseIdx = reader.nextIndex;

      for(int i = 0; i < itemCount; ++i) {
         ToggleSlot cell = scene.itemAt(i);
         if (cell.enabled) {
            int index = this.indexMap[i];
            SpriteGroup2 layer = SpriteGroup2.fromObject(reader.get(baseIdx + index));
            layer.setParent(this.baseLayer);
            this.items[index] = (ScrollingMap)cell.childAt(1);
            this.items[index].setGroup(layer);
            this.items[index].init();
            ScrollingMap scrollingMap = (ScrollingMap)layer.childAt(1);
            scrollingMap.select(this.values[index]);
         }
      }

      // Mode 17 gets two result slots, but count is set to 1 after its initSlot calls, so onResize
      // never changes stops[0]'s frame in that mode.
      this.slotCount = mode == 17 ? 2 : 1;
      this.scrollers = new ChildGroup[this.slotCount];
      this.layers = new SpriteGroup2[this.slotCount];
      this.stops = new BorderPainter[this.slotCount];
      this.sprites = new ScrollingMap[this.slotCount];
      if (mode == 17) {
         this.initSlot(0, 0);
         this.initSlot(1, 1);
         this.count = 1;
         scene.refresh();
      } else {
         this.initSlot(0, 0);
      }

      // For example, baseOffset 10, stepSize 40, itemStart 5 and 4 enabled items give 10 + 3 * 40
      // + 5 = 135.
      this.endPos = this.baseOffset + ((j - 1) * this.stepSize + itemStart);
      this.maxIndex = j - 1;
      int startPos = this.getSelected(mode) == -1 ? 0 : this.endPos;
      this.scroller.register();
      this.scroller.accumulator = startPos;
      this.scroller.onResize(startPos, 0);
      this.scroller.activate();
      this.lastPos = startPos;
      scene.clipping = false;
      this.setInteractive(false);
      this.register();
   }

   public final void release() {
      // This does nothing unless init has run since the last release. mode and lastSelected are
      // left as they are.
      if (this.resourceHandle != null) {
         int itemCount = this.scene.getCount();

         for(int i = 0; i < itemCount; ++i) {
            ToggleSlot cell = this.scene.itemAt(i);
            if (cell.enabled) {
               this.items[this.indexMap[i]].setParent(cell);
            }
         }

         this.baseLayer.setParent((SpriteGroup2)null);
         this.baseLayer = null;
         this.scroller.unregister();
         this.scroller = null;

         for(int i = 0; i < this.slotCount; ++i) {
            if (this.scrollers[i] != null) {
               this.scrollers[i].unregister();
               this.scrollers[i] = null;
            }

            if (this.stops[i] != null) {
               this.stops[i].release();
               this.stops[i] = null;
            }

            if (this.sprites[i] != null) {
               this.sprites[i].setParent(this.scene);
            }
         }

         this.indexMap = null;
         this.frames = null;
         this.values = null;
         this.items = null;
         this.scrollers = null;
         this.layers = null;
         this.stops = null;
         this.sprites = null;
         this.currentIndex = -1;
         this.lastFocus = -1;
         this.firstMove = true;
         this.phase = -1;
         ObjectCache.release(this.resourceHandle);
         this.resourceHandle = null;
         this.unregister();
      }
   }

   private void setInteractive(boolean interactive) {
      this.scene.endArrow.setVisible(interactive);
      this.scene.startArrow.setVisible(interactive);
      this.scene.setVisible(interactive);
      if (interactive) {
         this.scene.dispatchEvent(this.scene, 100, 0);
         this.updateHints();
      } else {
         this.scene.dispatchEvent(this.scene, 101, 0);
      }

   }

   private void updateHints() {
      // Only a two-slot reel moves the arrows, and their place depends on which slot was started
      // last.
      if (this.slotCount > 1) {
         int leftX;
         int leftY;
         int rightX;
         if (this.currentSlot == 0) {
            leftX = 33;
            leftY = 70;
            rightX = 33;
         } else {
            leftX = 0;
            leftY = 0;
            rightX = 0;
         }

         this.scene.endArrow.setPosition((short)leftX, (short)leftY);
         this.scene.startArrow.setPosition((short)rightX, (short)157);
      }

   }

   private void storeSelected(int mode, int value) {
      this.lastSelected[slotIndex(mode)] = value;
   }

   private int getSelected(int mode) {
      return this.lastSelected[slotIndex(mode)];
   }

   private void initSlot(int animSlot, int slot) {
      DataReader reader = this.resourceHandle.holder;
      reader.nextIndex = this.pickAnimId(animSlot);
      int animCount = reader.getInt(-1);
      SpriteGroup2 stopLayer;
      // With a frame count, the slot's parts come from entries 67 to 69; without one, they follow
      // on from the count. Either way, stops[slot] uses frames[0], so a slot without frames reuses
      // those left by an earlier initSlot.
      if (animCount > 0) {
         this.frames = new SpriteFrames[animCount];

         for(int i = 0; i < animCount; ++i) {
            this.frames[i] = SpriteFrames.castFrom(reader.get(-1));
         }

         this.count = animCount;
         this.scrollers[slot] = ChildGroup.asChildGroup(reader.get(67));
         this.layers[slot] = SpriteGroup2.fromObject(reader.get(68));
         stopLayer = SpriteGroup2.fromObject(reader.get(69));
      } else {
         this.scrollers[slot] = ChildGroup.asChildGroup(reader.get(-1));
         this.layers[slot] = SpriteGroup2.fromObject(reader.get(-1));
         stopLayer = SpriteGroup2.fromObject(reader.get(-1));
      }

      stopLayer.setParent(this.baseLayer);
      this.layers[slot].setParent(this.baseLayer);
      this.stops[slot] = new BorderPainter(stopLayer, this.frames[0]);
      this.scrollers[slot].register();
      this.scrollers[slot].accumulator = 0;
      this.scrollers[slot].onResize(0, 0);
      this.scrollers[slot].activate();
      this.sprites[slot] = (ScrollingMap)this.scene.childAt(1);
      this.sprites[slot].setGroup(this.layers[slot]);
      this.sprites[slot].init();
   }

   private void moveTo(int position) {
      this.setStop(position, false);
   }

   public final void scrollTo(int pos) {
      if (this.scroller != null) {
         // pos is a scene item index, while currentIndex holds a reel index, so asking for the
         // current target again does nothing.
         pos = this.indexMap[pos];
         if (this.currentIndex != pos) {
            int current = this.scroller.accumulator;
            // This aims past the item by stepDelta. For example, with baseOffset 10, stepSize 40
            // and stepDelta 8, moving from 10 to reel index 2 gives a target of 90, direction 1
            // and targetPos 98.
            int target = this.baseOffset + this.stepSize * pos;
            this.direction = target > current ? 1 : -1;
            this.targetPos = target + this.stepDelta * this.direction;
            this.moveTo(this.direction);
            this.phase = 0;
            this.currentIndex = pos;
         }

      }
   }

   public final void finish(int lockedIndex) {
      this.setStop(lockedIndex, true);
      // Stores the locked index for this mode group, so a later init starts at endPos and isAtEnd
      // compares against endPos.
      this.storeSelected(this.mode, lockedIndex);
      this.phase = -1;
   }

   public final void onResize(int time, int delta) {
      if (this.phase == -1) {
         // startSlot(0) sets delay back to 3000, so while idle, slot 0 restarts each time the
         // delay runs out until setStop clears it.
         if (this.delay > 0) {
            this.delay -= delta;
            if (this.delay <= 0) {
               this.startSlot(0);
            }
         }

      } else {
         // A frame that moved the reel more than one step in the run direction jumps straight to
         // targetPos.
         if ((this.scroller.accumulator - this.lastPos) * this.direction > this.stepSize) {
            this.scroller.onResize(this.targetPos, 0);
            this.scroller.accumulator = this.targetPos;
         }

         if (this.mode == 12) {
            // This rounds to the nearest item: accumulator 75, stepSize 40 and baseOffset 10 give
            // (75 + 20 - 10) / 40 = 2. An index above maxIndex is clamped. A negative index, one
            // past currentIndex in the run direction, or any index while settling falls back to
            // currentIndex.
            int index = (this.scroller.accumulator + this.stepSize / 2 - this.baseOffset) / this.stepSize;
            if (index > this.maxIndex) {
               index = this.maxIndex;
            } else if (index < 0 || this.phase == 1 || (index - this.currentIndex) * this.direction > 0) {
               index = this.currentIndex;
            }

            int value = this.items[index].currentIndex;
            if (value != this.lastFocus) {
               // Until the first result has been shown, focus changes are only recorded; phase 2
               // then sends the last one.
               if (!this.firstMove) {
                  this.scene.dispatchEvent(this.scene, 102, value);
               }

               this.lastFocus = value;
            }
         }

         // Distance still to travel towards the target, in the current direction.
         int remaining = (this.targetPos - this.scroller.accumulator) * this.direction;
         if (this.phase == 0 && remaining <= 0) {
            // Passed the target: turn around and settle back onto it.
            this.direction = -this.direction;
            // For example, targetPos 98 with stepDelta 8 becomes 90, the item's own position.
            this.targetPos += this.stepDelta * this.direction;
            this.scroller.setMask(FixedMath.mulInt(this.startSpeed, FixedMath.shiftLeft(this.direction, 16)));
            this.phase = 1;
         } else if (this.phase == 1) {
            if (remaining > 0) {
               int speed;
               if (remaining >= this.stepDelta) {
                  speed = this.startSpeed;
               } else {
                  // Within stepDelta of the target, speed moves linearly from startSpeed towards
                  // span. For example, startSpeed 4, span 0, stepDelta 8 and remaining 2 give 4 +
                  // 6 * -4 / 8 = 1.
                  speed = this.startSpeed + (this.stepDelta - remaining) * (this.span - this.startSpeed) / this.stepDelta;
               }

               this.scroller.setMask(FixedMath.mulInt(speed, FixedMath.shiftLeft(this.direction, 16)));
            } else {
               this.scroller.accumulator = this.targetPos;
               this.scroller.onResize(this.targetPos, 0);
               this.scroller.activate();
               if (this.slotCount > 0) {
                  int finalSlot = 0;
                  // The second slot shows the result when the selected menu item has flags 14;
                  // otherwise the first slot does.
                  if (this.scene.itemAt(this.scene.selected).flags == 14) {
                     finalSlot = 1;
                  }

                  if (this.hasAlt) {
                     ScrollingMap map = (ScrollingMap)this.layers[finalSlot].childAt(1);
                     map.select(this.values[this.currentIndex] - 1);
                  }

                  int selection = this.items[this.currentIndex].currentIndex;
                  this.sprites[finalSlot].select(selection);
                  // The stop border only switches to the frame matching the selection when there
                  // is more than one frame.
                  if (this.count > 1) {
                     this.stops[0].setLayout(this.frames[selection]);
                  }

                  this.startSlot(finalSlot);
                  this.phase = 2;
               }
            }
         } else if (this.phase == 2 && this.scrollers[this.currentSlot].accumulator > 150) {
            if (this.firstMove) {
               this.scene.dispatchEvent(this.scene, 102, this.lastFocus);
               this.firstMove = false;
            }

            this.setInteractive(true);
            this.phase = -1;
         }

         this.lastPos = this.scroller.accumulator;
      }
   }

   public final boolean isAtEnd() {
      boolean atEnd = false;
      if (this.getSelected(this.mode) == -1) {
         atEnd = this.scroller.accumulator <= 0;
      } else {
         atEnd = this.scroller.accumulator >= this.endPos;
      }

      return atEnd;
   }
}
