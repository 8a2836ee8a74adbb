// Stands in for Google Play services' com.google.android.gms.common.api.Status (called members only).
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {
  public final int statusCode;
  public final String statusMessage;
  public final PendingIntent pendingIntent;

  /** The last argument is the connection result, which this stand-in does not keep. */
  public Status(int statusCode, String statusMessage, PendingIntent pendingIntent, Object connectionResult) {
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
    this.pendingIntent = pendingIntent;
  }
}
