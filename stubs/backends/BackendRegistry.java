// Stand-in for Datatransport's BackendRegistry.
package backends;

public interface BackendRegistry {
}
