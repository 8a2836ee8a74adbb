// Stand-in for Datatransport's EventStore.
package eventstore;

public interface EventStore {
}
