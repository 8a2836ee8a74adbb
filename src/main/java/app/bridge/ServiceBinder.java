/*
 * Binder that gives bound clients the FitnessWorkoutService instance it was created with.
 */
package app.bridge;

import android.os.Binder;

import com.lordatix.ultrapod.FitnessWorkoutService;

public final class ServiceBinder extends Binder {

  public final FitnessWorkoutService service;

  public ServiceBinder(FitnessWorkoutService service) {
    this.service = service;
  }
}
