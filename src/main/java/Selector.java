/**
 * Plays sounds by id from a ResourceHolder on VolumeManager channel 0. select first stops and
 * clears the channel through refresh and flush. It then plays the new sound, looping or not, only
 * when both enabled and soundOn are true. Switching either flag off stops the channel at once,
 * while switching one back on plays nothing until the next select.
 */
public final class Selector
{
    public ResourceHolder buffer;
    public MusicHandle output;
    public boolean enabled;
    public boolean dirty;
    // the player's sound setting (SettingsStore); enabled is the scenes' own mute
    public boolean soundOn = true;
    
    public Selector() {
        this.buffer = new ResourceHolder();
        this.output = VolumeManager.getInstance().getChannel(0);
        this.dirty = false;
        // reset runs last because it calls refresh, which uses output, assigned just above.
        this.reset();
    }
    
    private void selectAndRefresh(final int soundId, final boolean looping) {
        this.refresh();
        this.emit(soundId, looping);
    }
    
    private void flush() {
        this.clearOutput();
    }
    
    /**
     * Turns enabled back on but leaves soundOn unchanged, and stops whatever is playing.
     */
    public final void reset() {
        this.dirty = false;
        this.enabled = true;
        this.refresh();
    }
    
    private void emit(final int soundId, final boolean looping) {
        if (this.enabled && this.soundOn) {
            this.output.setSound(this.buffer.getItem(soundId));
            this.output.setLooping(looping);
            this.output.play();
        }
    }
    
    /**
     * Stops playback before detaching the sound, so the channel is never left playing with no
     * sound set.
     */
    private void clearOutput() {
        this.output.stop();
        this.output.setSound(null);
    }
    
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            this.clearOutput();
        }
    }
    
    public final void setSound(final boolean on) {
        this.soundOn = on;
        if (!on) {
            this.clearOutput();
        }
    }
    
    public final void select(final int soundId, final boolean looping) {
        this.selectAndRefresh(soundId, looping);
    }
    
    public final void refresh() {
        this.flush();
    }
}
