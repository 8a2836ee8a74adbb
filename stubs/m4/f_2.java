// Stand-in for a record-plugin recording state (obfuscated name) that DispatchTask.kt reports; no behaviour.
package m4;

public enum f_2 {
  PAUSE
}
