// Stand-in for an audio-recorder plugin's recorder state enum (StateTracker); members only.
package state;

public enum State {
    STOP
}
