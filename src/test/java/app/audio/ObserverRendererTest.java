/*
 * Drives an ObserverRenderer with a counting AudioPlayer subclass whose canUpdate answer the test
 * controls. It feeds positions and drains the main looper before each count is checked.
 */
package app.audio;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The position observer: a stall of three or more repeats, then a move, asks the player to update. */
@RunWith(RobolectricTestRunner.class)
public class ObserverRendererTest {
    /**
     * Overrides the two hooks so no real update work runs and each call is only counted.
     */
    private static final class Player extends AudioPlayer {
        boolean wanted = true;
        int updates;

        Player() {
            super(RuntimeEnvironment.getApplication(), (BinaryMessenger) new io.flutter.embedding.engine.dart.DartExecutor(), "observed");
        }

        @Override
        public boolean canUpdate() {
            return wanted;
        }

        @Override
        public void update() {
            updates++;
        }
    }

    private static void render(ObserverRenderer renderer, long... positions) {
        for (long position : positions) renderer.render(position, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyAMoveAfterThreeRepeatsUpdatesAWillingPlayer() {
        Player player = new Player();
        ObserverRenderer renderer = new ObserverRenderer(player);
        render(renderer, 5, 5, 5, 6);
        assertEquals(0, player.updates);
        // Positions carry over between batches: the first batch ended at 6, so 6 now appears four
        // times in a row, which is three repeats, before the move to 7 gives the one update.
        render(renderer, 6, 6, 6, 7);
        assertEquals(1, player.updates);
        player.wanted = false;
        // Same stall and move as before, but canUpdate now answers false, so the count stays at 1.
        render(renderer, 7, 7, 7, 8);
        assertEquals(1, player.updates);
    }

    @Test(expected = IllegalStateException.class)
    public void startingARendererThatIsNotEnabledFails() {
        new ObserverRenderer(new Player()).start();
    }
}
