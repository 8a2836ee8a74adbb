// Stand-in for an audio-recorder plugin's recorder state enum (StateTracker), with the id its event stream sends; members only.
package state;

public enum State {
    PAUSE(0), RECORD(1), STOP(2);

    public final int id;

    State(int id) {
        this.id = id;
    }
}
