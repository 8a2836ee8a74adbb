// Stand-in for the Play services API feature descriptor (name and version) that an API call requires.
package availability;

public final class Feature {
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
