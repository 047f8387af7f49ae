/*
 * Exercises Activity_Ticket under Robolectric, from an inactive ticket through activation to the
 * active view, QR code and expiry. Each ticket is bought with a direct form POST to
 * TicketingServer's purchase URL, written into TicketTable by the app's ticket list refresh, read
 * back as a Ticket, then opened with fragment_type 0 or 1. Tests click activation and confirm
 * dialogs, advance ShadowSystemClock and idle the main looper to drive countdowns and expiry, and
 * check both the views and columns in the provider. Each test starts from a reset server, a paid
 * card and a logged-in user.
 */
package no.dalletro.mobileticket.ui.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.dialog.QrCodeDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.phone.Activity_Ticket;
import no.dalletro.mobileticket.ui.phone.TicketFragment;
import no.dalletro.mobileticket.ui.phone.TicketInactiveFragment;
import no.dalletro.testing.Host;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;
import no.dalletro.util.TicketQueries;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import standin.TicketingServer;

/** The ticket screen (Activity_Ticket): inactive view, activation, active view with QR code, expiry. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest {

  static final String EMAIL = "test@example.com";

  private Context app;
  /**
   * Holds only the latest opened activity's controller; open replaces it.
   */
  private ActivityController<Activity_Ticket> controller;

  @BeforeClass
  public static void servers() {
    TicketingServer.start();
  }

  /** The stand-in's user logged in as LoginFragment does (login request, then the stored credentials). */
  @Before
  public void loggedIn() throws Exception {
    TicketingServer.reset();
    // The card is marked paid so that every bought() call is accepted.
    TicketingServer.markCardPaid(EMAIL);
    app = RuntimeEnvironment.getApplication();
    Host.phone(app);
    // Host.logIn stores the credentials whose password bought() later sends in its POST.
    Host.logIn(app, EMAIL);
    Host.tickets(app, EMAIL);
  }

  private static String enc(String s) throws Exception {
    // The form body is URL-encoded as UTF-8, field by field.
    return URLEncoder.encode(s, "UTF-8");
  }

  /**
   * A single ticket Festplassen -> Kokstad (route 11) with two adults, bought for this device outside
   * the app (a plain POST to the stand-in's purchase call), then listed by the app: the product's stops
   * loaded as the purchase screen loads them and the ticket list call, read back from the provider.
   */
  private Ticket bought() throws Exception {
    JSONObject order = new JSONObject().put("product_id", 1).put("line_id", 1).put("route_id", 11)
        .put("from_bus_stop_id", 102).put("to_bus_stop_id", 104)
        .put("ticket_order_lines", new JSONArray().put(new JSONObject().put("fee_id", "1").put("count", "2")));
    // setDoOutput(true) turns the request into a POST with a body.
    HttpURLConnection post = (HttpURLConnection) new URL(ApiUrls.ticketJsonUrl).openConnection();
    post.setDoOutput(true);
    // The body carries the same fields the app sends: the public key from Digest.computeHash, the
    // hashed device id, the user, the stored password and the order JSON, each encoded.
    post.getOutputStream().write(("public_key=" + enc(Digest.computeHash(app)) + "&device_hash=" + enc(DeviceInfo.hashedDeviceId)
        + "&usr=" + enc(EMAIL) + "&pwd=" + enc(new UserPreferences(app).getPassword()) + "&ticket=" + enc(order.toString()))
        .getBytes("UTF-8"));
    // getResponseCode sends the request and waits for the answer, so the ticket exists on the
    // server before the refresh below.
    assertEquals(200, post.getResponseCode());
    Host.stops(app);
    // The ticket list refresh writes the new ticket into TicketTable, where the query below finds
    // it.
    Host.tickets(app, EMAIL);
    try (Cursor c = app.getContentResolver().query(TicketTable.contentUri, TicketQueries.ticketProjection, null, null,
        TicketQueries.wsIdDescOrder)) {
      // Sorted by wsId descending, row 0 is the ticket with the highest ws id.
      return TicketQueries.ticketAt(c, 0);
    }
  }

  /** Opens the ticket as the ticket list does: fragment_type 0 inactive, 1 active or expired. */
  private Activity_Ticket open(Ticket ticket, int fragmentType) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Ticket.class)
        .putExtra("intent_ticket_object", ticket).putExtra("fragment_type", fragmentType);
    controller = Robolectric.buildActivity(Activity_Ticket.class, intent).setup();
    // Idling lets the fragment transaction commit before the caller inspects the screen.
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  private static Fragment shown(Activity_Ticket a) {
    return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static boolean visible(Activity a, int id) {
    return a.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /** The confirm dialog shown under the tag, its message, and a click on its OK. */
  private static String confirm(Activity_Ticket a, String tag) {
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    // The message is read before OK is clicked, because the click dismisses the dialog.
    String message = d.getArguments().getString("message");
    d.getDialog().findViewById(R.id.button_ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return message;
  }

  private static void accept(Activity_Ticket a) {
    // The agreement box must be checked before activation; the button alone only shows a toast.
    a.findViewById(R.id.checkBox_agreement_check).performClick();
    a.findViewById(R.id.button_activate).performClick();
  }

  private String column(Ticket ticket, String name) {
    try (Cursor c = app.getContentResolver().query(TicketTable.contentUri, new String[] {name},
        TicketQueries.wsIdSelection, new String[] {Integer.toString(ticket.ticketId)}, null)) {
      c.moveToFirst();
      return c.getString(0);
    }
  }

  @Test
  public void inactiveTicketShowsStopsFeesAndTimeLeft() throws Exception {
    Activity_Ticket a = open(bought(), 0);
    assertTrue(shown(a) instanceof TicketInactiveFragment);
    assertEquals("Festplassen", text(a, R.id.from_destination));
    assertEquals("Kokstad", text(a, R.id.to_destination));
    TableLayout lines = (TableLayout) a.findViewById(R.id.tablelayout_orderlines);
    assertEquals(1, lines.getChildCount());
    // The first cell of the order line starts with the count, 2.
    assertTrue(((TextView) ((TableRow) lines.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("2 - "));
    // valid one week from the purchase just made
    assertTrue(text(a, R.id.countDown), text(a, R.id.countDown).matches("6 dager 23 timer og 5\\d minutter"));
  }

  @Test
  public void acceptingTheConditionsActivatesTheTicket() throws Exception {
    Ticket ticket = bought();
    Activity_Ticket a = open(ticket, 0);
    // Without the agreement checked, activation only shows the toast and the inactive view stays.
    a.findViewById(R.id.button_activate).performClick();
    assertEquals(a.getString(R.string.dialog_error_activation_conditions_not_accepted), Host.toastText());
    assertTrue(shown(a) instanceof TicketInactiveFragment);

    accept(a);
    // The confirm message begins with the activation question filled with the 24-hour plural.
    assertTrue(confirm(a, "activate ticket?").startsWith(a.getString(R.string.are_you_sure_you_want_to_activate_ticket,
        a.getResources().getQuantityString(R.plurals.hours, 24, 24))));
    assertTrue(shown(a) instanceof TicketFragment);
    // Activation reaches the server asynchronously; afterwards the stored state column is "1".
    Host.await(() -> TicketingServer.tickets(EMAIL).optJSONObject(0).has("activation"));
    assertEquals("1", column(ticket, "internal_current_state"));
  }

  @Test
  public void anotherActiveTicketAndLessThanAnHourLeftAreConfirmed() throws Exception {
    // A first ticket is activated so that another active ticket exists when the second is
    // activated.
    bought().activate(app, new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date()));
    Ticket ticket = bought();
    // the day's active period ends in half an hour
    ticket.activeExpirationTime = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(new Date(System.currentTimeMillis() + 1800000));
    Activity_Ticket a = open(ticket, 0);
    accept(a);
    // The first confirm warns about the other active ticket, and the ticket stays inactive after
    // its OK.
    assertTrue(confirm(a, "activate ticket?").startsWith(a.getString(
        R.string.active_ticket_exists_do_you_want_to_activate_anyway, a.getResources().getQuantityString(R.plurals.hours, 24, 24))));
    assertTrue(shown(a) instanceof TicketInactiveFragment);
    // A second confirm, tagged activate_ticket, must be accepted before the active view appears.
    confirm(a, "activate_ticket");
    assertTrue(shown(a) instanceof TicketFragment);
  }

  @Test
  public void activeTicketShowsCountdownReceiptAndQrCode() throws Exception {
    Ticket ticket = bought();
    // Activated at the current device time, which starts its active period.
    ticket.activate(app, new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date()));
    Activity_Ticket a = open(ticket, 1);
    assertTrue(shown(a) instanceof TicketFragment);
    // 90 minutes active: 1 h 29 min 5x s, no day
    assertFalse(visible(a, R.id.text_countdown_valid_value_day));
    assertEquals("1", text(a, R.id.text_countdown_valid_value_hour));
    assertEquals("29", text(a, R.id.text_countdown_valid_value_minute));
    TableLayout receipt = (TableLayout) a.findViewById(R.id.table_ticket_data);
    assertEquals(1, receipt.getChildCount());
    assertTrue(text(a, R.id.text_ticket_total_value).startsWith("Kr. "));
    assertEquals("Kokstad", text(a, R.id.text_ticket_to_zones_value));

    // 30 minutes on, under an hour is left, so the hour field is hidden.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(visible(a, R.id.text_countdown_valid_value_hour));

    // The QR image may appear only after background work, so it is waited for.
    Host.await(() -> visible(a, R.id.image_qr_code));
    a.findViewById(R.id.image_qr_code).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    QrCodeDialogFragment qr = (QrCodeDialogFragment) a.getSupportFragmentManager().findFragmentByTag("showQRCode");
    assertNotNull(((ImageView) qr.getDialog().findViewById(R.id.imageView_qr_code)).getDrawable());
    qr.getDialog().findViewById(R.id.dialog_button_ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // OK dismisses the dialog and its fragment is removed from the manager.
    assertNull(a.getSupportFragmentManager().findFragmentByTag("showQRCode"));
  }

  @Test
  public void expiryClearsThePayload() throws Exception {
    Ticket active = bought();
    active.activate(app, new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date()));
    Activity_Ticket a = open(active, 1);
    // 91 minutes passes the 90-minute active period, so the ticket expires while shown.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(91));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(visible(a, R.id.textview_expired));
    // On expiry the stored payload becomes null and the state column "2".
    assertNull(column(active, "payload"));
    assertEquals("2", column(active, "internal_current_state"));
    controller.pause().resume(); // back to the expired screen
    assertTrue(visible(a, R.id.textview_expired));

    Ticket inactive = bought();
    Activity_Ticket b = open(inactive, 0);
    // An inactive ticket seven days on is past its one-week validity.
    ShadowSystemClock.advanceBy(Duration.ofDays(7));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(b.getString(R.string.expired), text(b, R.id.countDown));
    assertFalse(visible(b, R.id.button_activate));
    // An expired inactive ticket keeps an empty payload rather than null.
    assertEquals("", column(inactive, "payload"));
  }

  @Test
  public void ticketWithoutPayloadGoesBackWithTheError() throws Exception {
    Ticket ticket = bought();
    // An empty payload makes the screen finish at once with RESULT_FIRST_USER.
    ticket.payload = "";
    Activity_Ticket a = open(ticket, 0);
    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
  }

  @Test
  public void openedWithoutATicketShowsTheErrorAndCloses() {
    // No ticket extra at all: the screen shows an error toast and finishes.
    controller = Robolectric.buildActivity(Activity_Ticket.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(controller.get().isFinishing());
    assertEquals(app.getString(R.string.dialog_error_ticket_error_message), Host.toastText());
  }

  /** A ticket activated at a time still ahead of the device clock was not activated on this clock. */
  @Test
  public void deviceClockBeforeTheActivationClosesTheTicket() throws Exception {
    Ticket ticket = bought();
    // Activation two hours ahead of the device clock makes the screen finish with the device time
    // error.
    ticket.activate(app, new SimpleDateFormat("yyyy-MM-dd kk:mm:ss").format(new Date(System.currentTimeMillis() + 7200000)));
    Activity_Ticket a = open(ticket, 1);
    assertTrue(a.isFinishing());
    assertEquals(a.getString(R.string.dialog_error_ticket_device_time_error_message, (Object) null), Host.toastText());
  }

  /** Delivers the broadcast to the screen's registered receiver with the screen as context, as Android does. */
  private static void broadcast(Activity_Ticket a, String action) {
    // Receivers are looked up on the application for the action and then called with the activity
    // as context.
    for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action))) {
      r.onReceive(a, new Intent(action));
    }
  }

  @Test
  public void clockOrZoneChangeClosesTheTicket() throws Exception {
    Ticket ticket = bought();
    Activity_Ticket a = open(ticket, 0);
    // A time tick leaves the ticket open; a time zone change finishes it with a toast.
    broadcast(a, Intent.ACTION_TIME_TICK);
    assertFalse(a.isFinishing());
    broadcast(a, Intent.ACTION_TIMEZONE_CHANGED);
    assertTrue(a.isFinishing());
    assertEquals(a.getString(R.string.error_now_allowed_to_change_time), Host.toastText());
  }
}
