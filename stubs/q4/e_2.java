// Stand-in for a record-plugin encoder chunk (obfuscated name) that DispatchTask.kt queues; no behaviour.
package q4;

public class e_2 {}
