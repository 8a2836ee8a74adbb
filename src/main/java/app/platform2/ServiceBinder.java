/*
 * Binder that gives a bound client direct access to the FitnessWorkoutService instance it was
 * built with.
 */
package app.platform2;

import android.os.Binder;

import com.lordatix.ultrapod.FitnessWorkoutService;

public final class ServiceBinder extends Binder {
    public final FitnessWorkoutService service;

    public ServiceBinder(FitnessWorkoutService service) {
        this.service = service;
    }
}
