// Stand-in for a media-session controller internal (made-up name) that DispatchTask.kt asks isActive(); no behaviour.
package sessions;

public interface Controller {
  boolean isActive();
}
