// Stand-in for flutter_secure_storage's pair of preference files (primary and fallback).
package prefs;

public class ListBuilder {
  public Object primary;
  public Object fallback;
}
