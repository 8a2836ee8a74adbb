// Stand-in for a CameraX internal exception (obfuscated name) that DispatchTask.kt catches; no behaviour.
package r;

public class a_2 extends Exception {}
