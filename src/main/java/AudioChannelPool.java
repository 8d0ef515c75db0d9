/**
 * Tracks which AudioPlayer occupies each of a fixed number of channels. Every assignment is
 * stamped with a rising age so that the least recently assigned channel can be found. findChannel
 * picks a slot for a new sound, either a free one or a victim that it closes or deallocates, and
 * setChannel then records the new player there. detach clears a slot by identity, and the mute
 * flag lives on the shared VolumeManager.
 */
public final class AudioChannelPool {
    public AudioPlayer[] channels;
    /**
     * Sizes both per-channel arrays in the constructor, so it has to be set before any pool is
     * built; static initialisation ensures that order.
     */
    public static short channelCount = computeChannelCount();
    public int[] channelAges;
    public int ageCounter;

    public final void setChannel(AudioPlayer player, int index) {
        synchronized(this) {
            this.channels[index] = player;
            // Ages only grow, so a smaller value means an earlier assignment, and findChannel's
            // choice of victim relies on that.
            this.channelAges[index] = this.ageCounter++;
        }

    }

    public final void detach(AudioPlayer player) {
        synchronized(this) {
            for(int i = 0; i < channelCount; ++i) {
                // Players are compared by identity and only the first match is cleared; a player
                // that is not in the pool leaves everything unchanged.
                if(this.channels[i] == player) {
                    this.channels[i] = null;
                    break;
                }
            }

        }
    }

    // Picks a channel for the given mime type, freeing the player that currently holds it.
    public final int findChannel(boolean preferFree, String mimeType) {
        int oldestAge = Integer.MAX_VALUE;
        int oldestIndex = -1;
        int limitReached = 0;
        AudioPlayer[] players = this.channels;
        int oldestSameAge = Integer.MAX_VALUE;
        int oldestSameIndex = -1;
        short sameTypeCount = 0;
        synchronized(VolumeManager.getInstance()) {
            for(int i = 0; i < channelCount; ++i) {
                if(players[i] == null) {
                    // An empty channel is returned at once only while no per-type limit has been
                    // hit. After that, empty slots are skipped and the victim must share the
                    // requested type.
                    if(preferFree && limitReached == 0) {
                        return i;
                    }
                } else if(players[i].mimeType == mimeType) {
                    ++sameTypeCount;
                }

                // For these three types a single channel of the same type reaches the limit, and
                // limitReached never resets during the scan. Example: channels [wav age 3, empty,
                // midi age 1] with a wav request and preferFree: slot 0 sets the limit, slot 1 is
                // then not returned, and slot 0 becomes the victim.
                if(mimeType.equals("audio/midi")) {
                    if(sameTypeCount == 1) {
                        limitReached = 1;
                    }
                } else if(mimeType.equals("audio/x-wav")) {
                    if(sameTypeCount == 1) {
                        limitReached = 1;
                    }
                } else if(mimeType.equals("audio/amr") && sameTypeCount == 1) {
                    limitReached = 1;
                }

                if(players[i] != null && players[i].mimeType == mimeType && this.channelAges[i] < oldestSameAge) {
                    oldestSameAge = this.channelAges[i];
                    oldestSameIndex = i;
                }

                // Runs after the limit check, so the index that triggers the limit is not taken as
                // a general candidate.
                if(this.channelAges[i] < oldestAge && limitReached == 0) {
                    oldestAge = this.channelAges[i];
                    oldestIndex = i;
                }
            }

            if(limitReached != 0) {
                oldestIndex = oldestSameIndex;
            }

            if(oldestIndex != -1) {
                AudioPlayer player = players[oldestIndex];
                // Reached when the oldest candidate is an empty slot, for example when preferFree
                // was false.
                if(player == null) {
                    return oldestIndex; // the channel is free already
                }

                for(int i = 0; i < 1; ++i) {
                    // Only the first VolumeManager channel is checked; if it holds the victim, the
                    // player is deallocated rather than closed.
                    if(VolumeManager.getInstance().channels[i].player.playerSlot == player) {
                        player.deallocate();
                        return oldestIndex;
                    }
                }

                player.close();
                return oldestIndex;
            }

            return oldestIndex;
        }
    }

    public static void setMuted(boolean muted) {
        VolumeManager.getInstance().paused = muted;
        // Unmuting only clears the flag; nothing here resumes playback.
        if(muted) {
            VolumeManager.getInstance().pauseAll();
        }

    }

    public static boolean isMuted() {
        return VolumeManager.getInstance().paused;
    }

    private static short computeChannelCount() {
        int first = RandomUtil.maxInt(1, 1);
        int second = RandomUtil.maxInt(first, 1);
        first = RandomUtil.maxInt(second, 1);
        return (short)first;
    }

    public AudioChannelPool() {
        this.channels = new AudioPlayer[channelCount];
        this.channelAges = new int[channelCount];
    }
}
