// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: datatransport event queue (kind 15).
package queue;

public class EventQueue {
    public boolean closed;
    public java.util.List<Object> pending;
    public int activeIndex;

    public void flush() {}
}
