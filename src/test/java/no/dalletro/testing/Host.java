package no.dalletro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, as Android does, while the app's worker threads and the stand-ins answer. */
public final class Host {

  private Host() {}

  /**
   * Runs the main looper, its clock going on with the real one in steps of 20 ms, until the condition
   * holds; fails after 30 seconds, so that the app's 10-second retries get their turn.
   */
  public static void await(BooleanSupplier condition) {
    for (int step = 0; step < 1500; step++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (condition.getAsBoolean()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("timed out waiting for the app");
  }
}
