/**
 * Keeps one audio manager on GameContext, with one music channel, a 0-255 volume and a mixer pool.
 * The constructor registers itself on GameContext, so getInstance returns it, and later calls
 * create one only when none is set. stopAll, updateAll and pauseAll lock on that shared instance
 * while walking the channel array. The static volume steps clamp the new level and push it to each
 * channel; mute state is read and written through AudioChannelPool's static methods.
 */
public final class VolumeManager
{
    public boolean paused;
    public AudioChannelPool mixer;

    public boolean muted;

    public MusicHandle[] channels = null;
    
    public short volume = 255;    // range: 0-255
    public short cachedVolume;
    
    public VolumeManager()
    {
        mixer = new AudioChannelPool();
        cachedVolume = volume;
        GameContext.instance().media = this;
        // Only one channel is created, matching the loop bound of 1 used below.
        channels = MusicHandle.createArray(1);
    }

    public static VolumeManager getInstance()
    {
        if (GameContext.instance().media == null)
        {
            GameContext.instance().media = new VolumeManager();
        }
        return GameContext.instance().media;
    }
    
    public final MusicHandle getChannel(int i)
    {
        return channels[i];
    }
    
    public final void setMuted(boolean b)
    {
        AudioChannelPool.setMuted(b);
    }
    
    /**
     * Return the bool muted. True == audio is turned off.
     * @return
     */
    public final boolean isMuted()
    {
        return AudioChannelPool.isMuted();
    }
    
    public final void stopAll()
    {
        // Locks on getInstance(), which creates a manager if none is set yet.
        synchronized (getInstance())
        {
            for (int i = 0; i < 1; ++i)
            {
                // stop each channel
                channels[i].stop();
            }
        }
    }
    
    public final void updateAll()
    {
        synchronized (getInstance())
        {
            for (int i = 0; i < 1; ++i)
            {
                MusicHandle hook = (channels[i]);
                if (hook.isResumePending())
                {
                    hook.play();
                }
            }
        }
    }
    
    public final void pauseAll()
    {
        // Stops channels just as stopAll does; updateAll later plays any channel whose resume is
        // pending.
        synchronized (getInstance())
        {
            for (int i = 0; i < 1; ++i)
            {
                // pause each channel
                channels[i].stop();
            }
        }
    }
    
    private void applyVolume(short vol)
    {
        // Clamps to 0..255 and keeps cachedVolume equal to volume.
        if (vol > 255)
        {
            vol = 255;
        }
        if (vol < 0)
        {
            vol = 0;
        }
        volume = vol;
        cachedVolume = volume;
        for (int i = 0; i < 1; ++i)
        {
            channels[i].applyVolume();
        }
    }
    
    public static void increaseVolume()
    {
        VolumeManager snd = GameContext.instance().media;
        // Steps by 255/5 = 51, so five steps go from 0 to 255, and from 230 the sum 281 clamps to
        // 255; the manager must already be on GameContext.
        snd.applyVolume((short) (snd.volume + ((short) 255 / 5)));
    }

    public static void decreaseVolume()
    {
        VolumeManager snd = GameContext.instance().media;
        snd.applyVolume((short) (snd.volume - ((short) 255 / 5)));
    }
    
    // Scales vol by scale and the current volume, divided by 65536.
    private static int scaleVolume(short vol, int scale)
    {
        // vol 255 with cached volume 255 and scale 100 gives 100*255*255 >> 16 = 99.
        return ((scale * ((int) vol) * ((int) GameContext.instance().media.cachedVolume)) >> 16);
    }

    public static int scaleToPercent(short vol)
    {
        return scaleVolume(vol, 100);
    }
}
