/*
 * Plays audio from an in-memory byte array through an MMAPI Player. Every step that touches the
 * player or the shared mixer runs while holding the VolumeManager instance's lock, so channel
 * bookkeeping and player state change together. setMedia stores the bytes, and createPlayer builds
 * and realizes a player from them. prefetch creates a player on demand and then claims a mixer
 * channel. deallocate and close detach from the mixer before releasing the player, and restart
 * closes the player and rebuilds it.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class AudioPlayer {

    /**
     * Passed both to Manager.createPlayer and to the mixer's channel search; starts empty.
     */
    public String mimeType = "";
    public byte[] mediaData = ByteArrays.emptyBytes();
    /**
     * Null until createPlayer succeeds, and set back to null by close or by a failed creation.
     */
    public Player player;

    public final void setMedia(DataReader reader) {
        // Only the stored bytes change; an existing player keeps the stream it was built on until
        // restart.
        mediaData = ByteArrays.readBytes(reader);
    }

    public final void prefetch() {
        if (player == null && !createPlayer()) {
            return;
        }

        VolumeManager manager = VolumeManager.getInstance();
        boolean preferFree = true;
        boolean done = false;
        // Keeps asking the mixer for a channel until the player is prefetched (300) or none is free.
        while (!done) {
            try {
                synchronized (manager) {
                    int channel;
                    // Because of short-circuiting, findChannel is asked only while the player is
                    // below PREFETCHED; a result of -1 ends the loop.
                    if (player.getState() < Player.PREFETCHED && (channel = manager.mixer.findChannel(preferFree, mimeType)) != -1) {
                        player.prefetch();
                        // The channel is recorded only after prefetch returns, so a prefetch that
                        // throws never claims it.
                        manager.mixer.setChannel(this, channel);
                    } else {
                        done = true;
                    }
                }
            } catch (Throwable e) {
                // After any failure the channel search is retried with the flag cleared.
                preferFree = false;
            }
        }
    }

    public final void deallocate() {
        try {
            synchronized (VolumeManager.getInstance()) {
                VolumeManager.getInstance().mixer.detach(this);
                // A null player makes this call throw after the detach has run; the catch swallows
                // it.
                player.deallocate();
            }
        } catch (Throwable e) {
        }
    }

    public final void close() {
        if (player == null) {
            return;
        }
        synchronized (VolumeManager.getInstance()) {
            VolumeManager.getInstance().mixer.detach(this);
            try {
                player.close();
            } catch (Exception exception) {
            }
            // Cleared even when close threw, so the next createPlayer starts from scratch.
            player = null;
        }
    }

    public final int getState() {
        // Stays 0 when there is no player, which is the same value as Player.CLOSED.
        int i = 0;
        synchronized (VolumeManager.getInstance()) {
            if (player != null) {
                i = player.getState();
            }
        }
        return i;
    }

    public final void restart() {
        // Java monitors are re-entrant, so the nested locks taken in close and createPlayer do not
        // block here.
        synchronized (VolumeManager.getInstance()) {
            close();
            createPlayer();
        }
    }

    public final boolean createPlayer() {
        try {
            synchronized (VolumeManager.getInstance()) {
                player = Manager.createPlayer(new ByteArrayInputStream(ByteArrays.identityBytes(mediaData)), mimeType);
                player.realize();
            }
        } catch (Throwable e) {
            // A player that was created but failed to realize is closed rather than left
            // half-built.
            if (player != null) {
                player.close();
            }
            player = null;
        }

        if (player != null) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean handleEvent(ByteString event) {
        if (event.contentEquals(ByteStrings.stringToBytes("DeallocateDefective"))) {
            if (mimeType.equals("audio/x-wav") && mimeType.equals("audio/midi") && mimeType.equals("audio/amr")) {
            }

        } else if (event.contentEquals(ByteStrings.stringToBytes("SetMediaTimeDefective")) && mimeType.equals("audio/x-wav") && mimeType.equals("audio/midi")) {
            mimeType.equals("audio/amr");
        }
        return false;
    }
}
