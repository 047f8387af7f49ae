/*
 * Robolectric tests that run the SDK's jobs against FlightdeckServer, a local server started once
 * per class, and read the events, batches and tokens it recorded. Work is asynchronous, so each
 * test polls with Host.await instead of sleeping. Before each test, registered() waits until
 * SdkConfig.registerCallback is null. setForeground changes the process importance and then moves
 * the Robolectric clock forward. awaitEvent and find look up the first event of a given type in a
 * given session. Static SDK state lives as long as the JVM, so it carries over from one test to
 * the next.
 */
package com.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.app.lifecycle.ConnectivityMonitor;
import com.app.lifecycle.Job;
import com.app.lifecycle.JobDispatcher;
import com.app.net.http.codec.MsgPackParameterDecoder;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.testing.Host;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.FlightdeckServer;

/** The SDK's jobs as RRApp starts them (Robolectric creates RRApp, whose onCreate takes off). */
@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {

  /**
   * The Application Robolectric created for this test; crash and unknown-key tests start the SDK
   * on it again.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @BeforeClass
  public static void startServer() {
    // Started once for the class; only the offline test stops and restarts it.
    FlightdeckServer.start();
  }

  @Before
  public void registered() {
    // Makes each test start only after any pending registration has finished; tests that call
    // takeOff themselves call this again.
    Host.await(() -> SdkConfig.registerCallback == null);
  }

  @Test
  public void sessionWithItsEventAndLogLinesIsSentWhenTheAppLeavesTheForeground() {
    // Captured before leaving the foreground, so the end event can be matched to it and the new
    // session told apart from it.
    String session = SdkConfig.getSessionId();
    SdkEntry.logEvent("Ticket bought");
    SdkConfig.log("Activating ticket 7");

    // The session_end event for the captured session should carry the log lines collected so far.
    setForeground(false);
    Map<String, Object> end = awaitEvent("session_end", session);
    // The first entry of the event's "log" list holds the logged line under "Message".
    assertEquals("Activating ticket 7", ((Map<?, ?>) ((List<?>) end.get("log")).get(0)).get("Message"));
    assertTrue(FlightdeckServer.events().stream()
        .anyMatch(m -> "Ticket bought".equals(m.get("checkpoint_id")) && session.equals(m.get("session_id"))));

    // Returning to the foreground must give a session id different from the captured one.
    setForeground(true);
    Host.await(() -> !session.equals(SdkConfig.getSessionId()));
  }

  @Test
  public void eventsStoredWhileTheServerIsDownAreSentLaterInBatchesOfAtMostFifty() {
    // With the server down, the 60 events can't be delivered and must be kept until it is back.
    FlightdeckServer.stop();
    for (int i = 0; i < 60; i++) {
      SdkEntry.logEvent("Offline " + i);
    }
    FlightdeckServer.start();
    // At most 50 per batch, 60 events need at least two batches, for example 50 and 10; the wait
    // counts only events whose id starts with "Offline ".
    ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    Host.await(() -> FlightdeckServer.events().stream()
        .filter(m -> String.valueOf(m.get("checkpoint_id")).startsWith("Offline ")).count() == 60);
    List<Integer> sizes = FlightdeckServer.batches().stream().map(List::size).collect(Collectors.toList());
    // The list of sizes is the failure message, so a failing run shows which batch was too large.
    assertTrue(sizes.toString(), sizes.stream().allMatch(size -> size <= 50));
  }

  @Test
  public void uncaughtCrashIsReportedThenHandedToThePreviousHandler() throws Exception {
    // Saved so the finally block restores it for the tests that follow.
    Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
    Throwable[] handedOn = new Throwable[1];
    // Installed before takeOff, so the handler the SDK installs finds this recorder as the
    // previous handler and can pass the crash on to it.
    Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
    try {
      SdkEntry.takeOff(app, AppConfig.getApiKey());
      registered();
      Thread worker = new Thread(() -> {
        throw new IllegalStateException("boom");
      }, "worker-7");
      worker.start();
      // Joining waits until the dying thread has run the handler chain, so handedOn is filled
      // before it is read.
      worker.join();
      assertEquals("boom", handedOn[0].getMessage());

      String session = SdkConfig.getSessionId();
      Map<String, Object> crash = awaitEvent("crash", session);
      assertEquals("java.lang.IllegalStateException: boom", crash.get("exception"));
      Map<?, ?> stack = (Map<?, ?>) crash.get("stacktrace");
      // The stack trace map names the crashing thread under primary_thread and keeps each thread's
      // lines under that thread's name.
      assertEquals("worker-7", stack.get("primary_thread"));
      assertTrue(((List<?>) stack.get("worker-7")).get(1).toString().startsWith("at "));
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(installed);
    }
  }

  @Test
  public void reconnectingRegistersAgainWithoutStartingANewSession() {
    // The receiver is registered once per process; this JVM has run other Applications before.
    ReflectionHelpers.setStaticField(ConnectivityMonitor.class, "receiver", null);
    // Clearing both static fields lets register set up a fresh receiver and manager on this
    // Application.
    ReflectionHelpers.setStaticField(ConnectivityMonitor.class, "manager", null);
    ConnectivityMonitor.register(app);
    int registrations = FlightdeckServer.tokens().size();
    String session = SdkConfig.getSessionId();

    // A connectivity change should register again, which shows up as one more token on the server.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    Host.await(() -> FlightdeckServer.tokens().size() > registrations);
    // A further second of wall-clock time lets the answer to that registration be handled before
    // the session id is compared.
    long answered = System.currentTimeMillis() + 1000;
    Host.await(() -> System.currentTimeMillis() > answered);
    assertEquals(session, SdkConfig.getSessionId());
  }

  @Test
  public void unknownTokenLandsTheSdk() throws Exception {
    // The server does not know this key, so after registration both the config and the entry point
    // must report disabled.
    SdkEntry.takeOff(app, "an unknown key");
    registered();
    assertFalse(SdkConfig.isEnabled());
    assertFalse(SdkEntry.isEnabled());
  }

  @Test
  public void answerWithQuotedTextAndAMillisecondTimeIsDecodedAsSent() throws IOException {
    // Builds a two-entry MessagePack map by hand: a string with quotes and a number too large for
    // an int.
    BufferPacker packer = new MessagePack().createBufferPacker();
    packer.writeMapBegin(2);
    packer.write("message");
    packer.write("Billett \"Voksen\" sendt");
    packer.write("server_time");
    packer.write(1700000000000L);
    packer.writeMapEnd();

    Map<?, ?> answer = new MsgPackParameterDecoder().decode(new ByteArrayEntity(packer.toByteArray()));
    assertEquals("Billett \"Voksen\" sendt", answer.get("message"));
    // Both values are boxed objects, so the assertion passes only if the decoder returns a Long;
    // an Integer would fail.
    assertEquals(1700000000000L, answer.get("server_time"));
  }

  @Test
  public void joinAfterStopWaitsForTheJobAlreadyQueued() {
    JobDispatcher dispatcher = new JobDispatcher();
    dispatcher.start();
    boolean[] done = new boolean[1];
    // The job sleeps 300 ms, so stop is called while the job is still queued or running.
    dispatcher.schedule(new Job("Slow job", 0) {
      @Override
      protected void doWork() {
        try {
          Thread.sleep(300);
        } catch (InterruptedException e) {
          // Sets the interrupt flag again so an interruption is not silently lost.
          Thread.currentThread().interrupt();
        }
        done[0] = true;
      }

      @Override
      protected int getPriority() {
        return 1;
      }
    });
    dispatcher.stop();
    // join must wait for the job scheduled before stop; done[0] is set only at the end of the job.
    dispatcher.join();
    assertTrue(done[0]);
  }

  private void setForeground(boolean foreground) {
    ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    // Robolectric lists this process first; its importance is changed and then set as the only
    // running process.
    ActivityManager.RunningAppProcessInfo process = manager.getRunningAppProcesses().get(0);
    process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
    shadowOf(manager).setProcesses(Collections.singletonList(process));
    ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
  }

  /**
   * Looks the event up a second time, because await only waits and returns nothing.
   */
  private static Map<String, Object> awaitEvent(String type, String session) {
    Host.await(() -> find(type, session) != null);
    return find(type, session);
  }

  /**
   * Returns the first recorded event whose type and session_id both match, or null if there is
   * none.
   */
  private static Map<String, Object> find(String type, String session) {
    return FlightdeckServer.events().stream()
        .filter(m -> type.equals(m.get("type")) && session.equals(m.get("session_id"))).findFirst().orElse(null);
  }
}
