package no.dalletro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.foxykeep.datadroid.requestmanager.Request;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.mobileticket.data.requests.RequestManager;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.phone.Activity_Main;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the main looper, as Android does, while the app's worker threads and the stand-ins answer; and the
 * set-ups the tests share (the phone, the stand-in's user, its requests).
 */
public final class Host {

  private static final String X = "no.dalletro.mobileticket.extras.";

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

  /** What the listener was handed. */
  public static final class Result implements RequestManager.RequestListener {
    public Bundle data;
    public Bundle custom;
    boolean done;

    public void onRequestFinished(Request request, Bundle resultData) { data = resultData; done = true; }
    public void onRequestConnectionError(Request request, int statusCode) { done = true; }
    public void onRequestDataError(Request request) { done = true; }
    public void onRequestCustomError(Request request, Bundle resultData) { custom = resultData; done = true; }
  }

  /** Runs a request through the app's RequestManager and waits for its answer. */
  public static Result run(Context context, Request request) {
    Result result = new Result();
    RequestManager.getInstance(context).execute(request, result);
    await(() -> result.done);
    return result;
  }

  /**
   * Finishes an Activity_Main that a test opened, once its product list has come and its tabs are set up.
   * Left running, a "My tickets" loader of it may query between two tests, when the content resolver no
   * longer holds the app's provider, and hand its null cursor to TicketListFragment in the next test.
   */
  public static void finish(ActivityController<Activity_Main> main) {
    await(() -> ((ViewPager) main.get().findViewById(R.id.pager)).getAdapter() != null);
    main.pause().stop().destroy();
  }

  /** A phone with an IMEI: every screen reads and hashes it. */
  public static void phone(Context context) throws Exception {
    shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    DeviceInfo.readDeviceInfo(context);
  }

  /** Logs the stand-in's user in as LoginFragment does: the login request, then the stored credentials. */
  public static void logIn(Context context, String email) throws Exception {
    String pwd = Digest.hash("secret", 0);
    run(context, RequestFactory.createLoginRequest(1).put(X + "userName", email).put(X + "userPwd", pwd));
    new UserPreferences(context).saveCredentials(pwd, email, email);
  }

  /** The ticket list call, as TicketListFragment makes it: stores the user's tickets and makes the device known. */
  public static Result tickets(Context context, String email) throws Exception {
    return run(context, RequestFactory.createGetTicketsRequest(1).put(X + "userName", email).put(X + "userPwd", Digest.hash("secret", 0))
        .put(X + "deviceHash", DeviceInfo.hashedDeviceId).put(X + "publicKey", Digest.getPublicKey(context)));
  }

  /** The stops of product 1's line, as loaded when the product is opened for a purchase. */
  public static void stops(Context context) {
    run(context, RequestFactory.newBusStopsRequest(1).put("product_id", "1").put("product_topology_name", "stop_stop"));
  }

  /** The text of the app's latest toast, or null. */
  public static String toastText() {
    Toast toast = ShadowToast.getLatestToast();
    return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.text_value)).getText().toString();
  }
}
