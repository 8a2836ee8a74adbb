// Stand-in for the Play services availability singleton (GoogleApiAvailability.getInstance()).
package availability;

public final class AvailabilityHolder {
    public static final AvailabilityChecker INSTANCE = new AvailabilityChecker();

    private AvailabilityHolder() {
    }
}
