/*
 * Holds optional shuffle, repeat and continuous-playback modes, where null means "not changed".
 * Any non-null value counts as a change, even a default one. Getters substitute 0, 0 and 1 for
 * null. The fields start non-null, so a new container reports all three as changed until they are
 * set to null.
 */
package com.apple.android.music.playback.queue;

public class PlaybackModeContainer {

  private Integer shuffleMode = 0;
  private Integer repeatMode = 0;
  private Integer continuousPlaybackMode = 1;

  /**
   * True when at least one mode is non-null.
   */
  public boolean didAnythingChanged() {
    return didShuffleModeChange() || didRepeatModeChanged() ||
           didContinuousPlaybackModeChanged();

  }
  public boolean didShuffleModeChange() {
    return shuffleMode != null;
  }
  public boolean didRepeatModeChanged() {
    return repeatMode != null;
  }
  public boolean didContinuousPlaybackModeChanged() {
    return continuousPlaybackMode != null;
  }
  public int getShuffleMode() {
    return shuffleMode != null ? shuffleMode : 0;
  }
  public int getRepeatMode() {
    return repeatMode != null ? repeatMode : 0;
  }
  public int getContinuousPlaybackMode() {
    return continuousPlaybackMode != null ? continuousPlaybackMode : 1;
  }
  public void setShuffleMode(Integer shuffleMode) {
    this.shuffleMode = shuffleMode;
  }
  public void setRepeatMode(Integer repeatMode) {
    this.repeatMode = repeatMode;
  }
  public void setContinuousPlaybackMode(Integer continuousPlaybackMode) {
    this.continuousPlaybackMode = continuousPlaybackMode;
  }
}
