// Stand-in for a media-session internal (made-up name) that DispatchTask.kt updates; no behaviour.
package sessions;

public class Session {
  public Binding current;
  public Runnable finish;
}
