// Stand-in for a lifecycle-owner internal (obfuscated name) that DispatchTask.kt passes to D.p0_2; no behaviour.
package U;

public class J_2 {}
