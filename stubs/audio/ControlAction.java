// Stand-in for audio_service's MediaControl.
package audio;

public final class ControlAction {
  public final String icon;
  public final String label;
  public final long actionCode;
  public final CustomAction customAction;

  public ControlAction(String icon, String label, long actionCode, CustomAction customAction) {
    this.icon = icon;
    this.label = label;
    this.actionCode = actionCode;
    this.customAction = customAction;
  }
}
