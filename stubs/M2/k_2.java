// Stands in for Google Play services' ApiException (obfuscated name M2.k_2; called members only).
package M2;

import com.google.android.gms.common.api.Status;

public class k_2 extends Exception {
  public final Status status;

  public k_2(Status status) {
    super(status.statusCode + ": " + (status.statusMessage != null ? status.statusMessage : ""));
    this.status = status;
  }
}
