// Stand-in, members only, for a name that TaskDispatcher.kt (R8-merged runnable of the other build) reads in a kind nobody in the build constructs: datatransport queued event (kind 15).
package queue;

public class QueuedEvent {
}
