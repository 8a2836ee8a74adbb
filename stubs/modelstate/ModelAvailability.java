// Stand-in for the Play services module availability answer.
package modelstate;

public final class ModelAvailability {
    public final boolean available;

    public ModelAvailability(boolean available) {
        this.available = available;
    }
}
