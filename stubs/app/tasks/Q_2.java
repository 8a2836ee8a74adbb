// Stand-in for a merged library internal (obfuscated name) that DispatchTask.kt kind 0 passes to o_2.A; no behaviour.
package app.tasks;

public class Q_2 {}
