// Stand-in for a media-session binding internal (made-up name) that DispatchTask.kt reads; no behaviour.
package sessions;

public class Binding {
  public Runnable action;
  public Handle handle;

  public Object key() { return null; }

  public static class Handle {
    public Object r;
  }
}
