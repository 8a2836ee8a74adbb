// Stand-in for a merged library internal (obfuscated name) whose A(Q_2) DispatchTask.kt kind 0 calls; no behaviour.
package app.tasks;

public class o_2 {
  public void A(Q_2 value) {}
}
