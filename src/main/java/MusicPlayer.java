/*
 * Plays one sound at a time through the AudioPlayer slot of the current MimeHolder. setSound
 * switches sounds and reuses or creates the slot's player, play prefetches and starts it, stop
 * halts it and marks a resume, and rewind returns it to the start. Most field access happens in
 * blocks locked on the VolumeManager instance. Player exceptions in play, stop, rewind and
 * applyVolume are caught and ignored.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
   public AudioPlayer playerSlot;
   public MimeHolder currentSound;
   public boolean looping;
   public boolean paused;
   public boolean resumePending;
   public short volume = 255;

   public final void setSound(MimeHolder sound) {
      synchronized(VolumeManager.getInstance()) {
         if (this.playerSlot != null) {
            // Precedence makes this read as isPlaying() || (isResumePending() && not paused): a
            // started sound, or a stopped one waiting while input isn't paused, is rewound before
            // the switch.
            if (this.isPlaying() || this.isResumePending() && !GameContext.instance().input.paused) {
               this.rewind();
            }

            // Setting the same sound again while it has a player returns early and keeps its
            // position. Otherwise the old player is closed unless it is prefetched.
            if (this.currentSound != sound || this.playerSlot.player == null) {
               if (this.playerSlot.getState() != Player.PREFETCHED && this.playerSlot.player != null) {
                  this.playerSlot.close();
               }
            } else {
               return;
            }
         }

         this.currentSound = sound;
         if (this.currentSound != null) {
            this.playerSlot = this.currentSound.info;
            if (this.playerSlot.player == null) {
               this.playerSlot.createPlayer();
            }

            this.setLooping(this.looping);
         } else {
            this.playerSlot = null;
         }

      }
   }

   public final void play() {
      // A sound must already be set, because the slot is used without a null check. Only a
      // prefetched player that is neither paused nor muted starts, and its volume is applied
      // first.
      AudioPlayer slot = this.playerSlot;
      // 200: realized, 300: prefetched
      if (slot.getState() == Player.REALIZED) {
         slot.prefetch();
      }

      try {
         synchronized(VolumeManager.getInstance()) {
            if (slot.getState() == Player.PREFETCHED && !this.paused && !VolumeManager.getInstance().isMuted()) {
               this.applyVolume();
               if (this.resumePending) {
                  this.resumePending = false;
               }

               slot.player.start();
            }

         }
      } catch (Throwable e) {
         ;
      }
   }

   public final void setLooping(boolean looping) {
      synchronized(VolumeManager.getInstance()) {
         this.looping = looping;
         if (this.playerSlot != null && this.playerSlot.player != null) {
            // A count of -1 repeats without end and 1 plays once, per the MMAPI loop count.
            this.playerSlot.player.setLoopCount(looping ? -1 : 1);
         }

      }
   }

   public final void applyVolume() {
      try {
         synchronized(VolumeManager.getInstance()) {
            if (this.playerSlot != null) {
               VolumeControl vol = (VolumeControl)((Controllable)this.playerSlot.player).getControl("VolumeControl");
               if (vol != null) {
                  // setLevel takes 0 to 100, so the volume field (255 by default) goes through
                  // VolumeManager.scaleToPercent first.
                  vol.setLevel(VolumeManager.scaleToPercent(this.volume));
               }

            }
         }
      } catch (Exception e) {
         ;
      }
   }

   public final void rewind() {
      AudioPlayer slot = this.playerSlot;
      if (slot != null && slot.player != null) {
         // When the slot accepts the SetMediaTimeDefective key, no seek is done. A playing or
         // pending sound is rebuilt through reload if DeallocateDefective is also accepted;
         // otherwise it is deallocated and its pending resume dropped.
         if (slot.handleEvent(ByteStrings.stringToBytes("SetMediaTimeDefective"))) {
            synchronized(VolumeManager.getInstance()) {
               if (!this.isPlaying() && !this.isResumePending()) {
                  return;
               }

               if (slot.handleEvent(ByteStrings.stringToBytes("DeallocateDefective"))) {
                  this.reload(true);
               } else {
                  slot.deallocate();
                  this.resumePending = false;
               }

               return;
            }
         }

         // stop sets resumePending, and it is cleared again here because the sound now restarts
         // from 0.
         this.stop();

         try {
            synchronized(VolumeManager.getInstance()) {
               this.resumePending = false;
               slot.player.setMediaTime(0L);
            }
         } catch (Throwable e) {
            ;
         }
      }

   }

   public final void stop() {
      try {
         synchronized(VolumeManager.getInstance()) {
            if (this.isPlaying()) {
               this.playerSlot.player.stop();
               this.resumePending = true;
            }

         }
      } catch (Throwable e) {
         ;
      }
   }

   private boolean isPlaying() {
      AudioPlayer slot = this.playerSlot;
      if (slot != null && slot.player != null) {
         synchronized(VolumeManager.getInstance()) {
            // 400: started
            return slot != null && slot.getState() == Player.STARTED;
         }
      } else {
         return false;
      }
   }

   private void reload(boolean clearResume) {
      synchronized(VolumeManager.getInstance()) {
         if (clearResume) {
            this.resumePending = false;
         }

         this.playerSlot.restart();
         this.applyVolume();
         this.setLooping(this.looping);
      }
   }

   public final boolean isResumePending() {
      synchronized(VolumeManager.getInstance()) {
         return this.resumePending;
      }
   }
}
