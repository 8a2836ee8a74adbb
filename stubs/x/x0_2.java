// Stand-in for a CameraX internal (obfuscated name) that DispatchTask.kt reads; no behaviour.
package x;

public class x0_2 {}
