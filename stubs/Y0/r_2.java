// Stand-in for a merged library internal (obfuscated name) whose fields r and s DispatchTask.kt reads; no behaviour.
package Y0;

public class r_2 {
  public Object r;
  public Object s;
}
