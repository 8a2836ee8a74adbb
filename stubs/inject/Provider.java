// Stand-in for javax.inject.Provider as Datatransport's generated factories use it.
package inject;

public interface Provider {
  Object get();
}
