// Stand-in for a media-session hub internal (made-up name) that DispatchTask.kt's default kind updates; no behaviour.
package bridge;

import java.util.HashMap;
import java.util.HashSet;
import sessions.Session;

public class Hub {
  public final HashSet<Session> active = new HashSet<>();
  public final HashSet<Session> pending = new HashSet<>();
  public final HashMap<Object, Session> sessionsByKey = new HashMap<>();

  public void refresh(Session session) {}
}
