/*
 * Five constants; their declaration order fixes each one's ordinal.
 */
package bridge;

/** The haptic feedback patterns the haptics channel plays. */
public enum HapticType {
  PRESS,
  DETENT,
  SUCCESS,
  WARNING,
  FAILURE
}
