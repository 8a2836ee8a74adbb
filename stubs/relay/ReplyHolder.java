// Stand-in for a reply-holder internal (made-up name) whose sink DispatchTask.kt kind 17 calls; no behaviour.
package relay;

public class ReplyHolder {
  public Sink sink;

  public interface Sink {
    void deliver(Object value);
  }
}
