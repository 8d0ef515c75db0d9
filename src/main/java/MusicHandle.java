/**
 * Wraps one MusicPlayer created with the handle, forwarding playback, looping, volume and sound
 * selection to it and reading back its current sound.
 */
public final class MusicHandle
{
    public MusicHandle()
    {
        this.player = new MusicPlayer();
    }

    public final void rewind()
    {
        this.player.rewind();
    }

    public final void stop()
    {
        this.player.stop();
    }

    public final void setSound(MimeHolder clip)
    {
        this.player.setSound(clip);
    }

    public final void play()
    {
        this.player.play();
    }

    public final void setLooping(boolean looping)
    {
        this.player.setLooping(looping);
    }

    public final void applyVolume()
    {
        this.player.applyVolume();
    }

    public final MimeHolder getSound()
    {
        return this.player.currentSound;
    }

    public final boolean isResumePending()
    {
        return this.player.isResumePending();
    }

    public static MusicHandle[] createArray(int n)
    {
        MusicHandle[] handles = new MusicHandle[n];

        // Each element gets its own handle, so the array holds no nulls; n of 0 gives an empty
        // array.
        for (int i = 0; i < n; i++)
            handles[i] = new MusicHandle();

        return handles;
    }

    public MusicPlayer player;
}
