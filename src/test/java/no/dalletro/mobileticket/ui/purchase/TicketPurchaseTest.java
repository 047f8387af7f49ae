/*
 * Drives the ticket purchase screen under Robolectric against a local TicketingServer, which is
 * started once per class and reset before each test. Every test logs the user in through stored
 * credentials and a ticket list refresh. It then opens Activity_TicketPurchase with a Product
 * extra and works through whichever fragment that product leads to, clicking views and idling the
 * main looper so posted work runs before it asserts. The helpers share the `controller` field,
 * which the latest open call overwrites; recreate, pause and resume act on that activity.
 * Purchases go through `buy`: one increment on the first fee row, then Buy, then the PIN dialog.
 */
package no.dalletro.mobileticket.ui.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.provider.FeeTypeColumn;
import no.dalletro.mobileticket.data.provider.FeeTypeTable;
import no.dalletro.mobileticket.dialog.ForgotPasswordDialogFragment;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.phone.Activity_Main;
import no.dalletro.mobileticket.ui.phone.Activity_Map;
import no.dalletro.mobileticket.ui.phone.Activity_Start;
import no.dalletro.mobileticket.ui.phone.Activity_TicketPurchase;
import no.dalletro.mobileticket.ui.phone.BusStopFragment;
import no.dalletro.mobileticket.ui.phone.DirectionChooserFragment;
import no.dalletro.mobileticket.ui.phone.PeriodTicketFragment;
import no.dalletro.mobileticket.ui.phone.TicketPurchaseFragment;
import no.dalletro.testing.Host;
import no.dalletro.util.Digest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TicketingServer;

/** Buying a ticket (Activity_TicketPurchase and its fragments) against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TicketPurchaseTest {

  /**
   * The account whose ticket count, paid flag and mailed password are read back from
   * TicketingServer.
   */
  static final String EMAIL = "test@example.com";

  /**
   * Holds the controller of the most recently opened activity only, so after several open calls in
   * one test only the last activity can be recreated, paused or resumed.
   */
  private ActivityController<Activity_TicketPurchase> controller;

  @BeforeClass
  public static void servers() {
    // Started once for the class; loggedIn resets its data per test instead of restarting it.
    TicketingServer.start();
  }

  /** The stand-in's user, logged in as LoginFragment stores it. */
  @Before
  public void loggedIn() throws Exception {
    // Reset comes first so tickets, paid cards and mailed passwords from an earlier test cannot
    // skew counts such as before + 1.
    TicketingServer.reset();
    Context app = RuntimeEnvironment.getApplication();
    Host.phone(app);
    // The stored password is the digest of "secret", the same text buy passes as the correct PIN;
    // any other text is taken as a wrong PIN.
    new UserPreferences(app).saveCredentials(Digest.hash("secret", 0), EMAIL, EMAIL);
    // the My tickets refresh makes the device known to the server
    Host.tickets(app, EMAIL);
  }

  /** Opens the purchase screen as the product list does, and waits for the product's first screen. */
  private Activity_TicketPurchase open(int id, String typeCode, String topologyName) {
    Product product = new Product();
    product.wsId = id;
    product.typeCode = typeCode;
    product.topologyName = topologyName;
    // Only product 1 is flagged as a return ticket, and that is the product stops() opens before
    // the round-trip checkbox is clicked.
    product.returnTicket = id == 1 ? 1 : 0;
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_TicketPurchase.class)
        .putExtra("chosen_product_object", product).putExtra("product_purchase_activity_title", typeCode);
    // setup() runs create, start and resume, but the first fragment may still be pending, hence
    // the wait below.
    controller = Robolectric.buildActivity(Activity_TicketPurchase.class, intent).setup();
    Activity_TicketPurchase a = controller.get();
    // shown returns null until a fragment sits in the container, so this waits for the screen the
    // product type picks.
    Host.await(() -> shown(a) != null);
    return a;
  }

  /** A single ticket from the airport side (route 11): stops and fee rows loaded. */
  private Activity_TicketPurchase stops() {
    Activity_TicketPurchase a = open(1, "single_ticket", "stop_stop");
    // The from side of the direction chooser leads to the stop list.
    a.findViewById(R.id.textview_from_destination).performClick();
    // The wait needs both the BusStopFragment and at least one fee row, so callers can click row 0
    // at once without a null or empty table.
    Host.await(() -> shown(a) instanceof BusStopFragment && rows(a) != null && rows(a).getChildCount() > 0);
    return a;
  }

  private static Fragment shown(FragmentActivity a) {
    return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  private static TableLayout rows(Activity a) {
    return (TableLayout) a.findViewById(R.id.TableLayout_SelectedTicketTypesList);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String stopName(Activity a, int spinnerId) {
    // The spinner is cursor-backed, so the selected item is the cursor already moved to that row,
    // and its "name" column holds the stop name.
    Cursor c = (Cursor) ((Spinner) a.findViewById(spinnerId)).getSelectedItem();
    return c.getString(c.getColumnIndexOrThrow("name"));
  }

  private static void click(View root, int id, int times) {
    for (int i = 0; i < times; i++) {
      root.findViewById(id).performClick();
    }
    // One idle after all the clicks lets anything they posted to the main looper run before
    // callers read the views.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static DialogFragment dialog(FragmentActivity a, String tag) {
    // Dialog fragments are committed asynchronously, so the looper is idled before the tag lookup;
    // the result is null when no dialog is shown under that tag.
    shadowOf(Looper.getMainLooper()).idle();
    return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** Buy with one adult ticket, then the PIN. */
  private static void buy(Activity_TicketPurchase a, String pin) {
    // Raises the first row to a count of one so Buy has something to purchase.
    click(rows(a).getChildAt(0), R.id.ImageView_TicketAmountIncrease, 1);
    click(a.getWindow().getDecorView(), R.id.Button_Buy, 1);
    DialogFragment pinDialog = dialog(a, "confirm_pin_form");
    ((EditText) pinDialog.getDialog().findViewById(R.id.editText_NewValue)).setText(pin);
    // The positive button sends the typed PIN; what follows (ticket stored, wrong-password dialog
    // or error dialog) depends on the server state each test sets up.
    click(pinDialog.getDialog().getWindow().getDecorView(), R.id.button_positive, 1);
  }

  @Test
  public void productAndDirectionChooseTheScreen() {
    Activity_TicketPurchase a = open(1, "single_ticket", "stop_stop");
    // A single ticket with stop_stop topology opens on the direction chooser.
    assertTrue(shown(a) instanceof DirectionChooserFragment);
    click(a.getWindow().getDecorView(), R.id.textview_to_destination, 1);
    assertTrue(shown(a) instanceof BusStopFragment);
    // The to side opens the stop list with direction 0 in its arguments.
    assertEquals(0, shown(a).getArguments().getInt("bus_stop_direction"));
    // Each open replaces controller; the period ticket (line topology) opens PeriodTicketFragment,
    // and the value card below opens TicketPurchaseFragment.
    Activity_TicketPurchase period = open(3, "period_ticket_30_day", "line");
    assertTrue(shown(period) instanceof PeriodTicketFragment);
    // the line and its one fee are chosen by default: 30 days at 990 kr
    Host.await(() -> "990,-".equals(text(period.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue)));
    assertTrue(shown(open(4, "value_card", "line")) instanceof TicketPurchaseFragment);
  }

  /** A period ticket's screen made anew, as on turning the phone: its line and fee still price and buy. */
  @Test
  public void periodTicketOutlivesRecreation() {
    Activity_TicketPurchase first = open(3, "period_ticket_30_day", "line");
    Host.await(() -> "990,-".equals(text(first.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue)));
    // recreate tears the activity down and builds a new one, as on rotation, so `first` is stale
    // from here and the new instance is taken from controller.
    controller.recreate();
    Activity_TicketPurchase a = controller.get();
    Host.await(() -> shown(a) instanceof PeriodTicketFragment
        && "990,-".equals(text(a.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue)));
    click(a.getWindow().getDecorView(), R.id.Button_Buy, 1);
    // A PIN dialog after Buy shows that the restored line and fee were accepted for a purchase.
    assertTrue(dialog(a, "confirm_pin_form") != null);
  }

  @Test
  public void stopsFromTheListTheNearestAndTheMap() {
    Activity_TicketPurchase a = stops();
    assertEquals("Kokstad", stopName(a, R.id.Spinner_FromBusStop));
    ((Spinner) a.findViewById(R.id.Spinner_FromBusStop)).setSelection(2, true);
    // The selection listener runs on the looper, so the name is read only after idling.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Bergen busstasjon", stopName(a, R.id.Spinner_FromBusStop));

    // Both location permissions are granted before the GPS button, so the screen can ask for
    // updates rather than being refused.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    click(a.getWindow().getDecorView(), R.id.IButton_FromBusStopGps, 1);
    LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
    // The same fix is sent to both GPS and network providers, so the test does not depend on which
    // provider the screen listens to.
    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
      Location near = new Location(provider);
      near.setLatitude(60.3701); // a few hundred metres from Danmarksplass
      near.setLongitude(5.3450);
      shadowOf(lm).simulateLocation(near);
    }
    Host.await(() -> "Danmarksplass".equals(stopName(a, R.id.Spinner_FromBusStop)));

    click(a.getWindow().getDecorView(), R.id.IButton_ToBusStopMap, 1);
    // The map is started for result, and its intent carries the spinner id so the chosen stop can
    // be routed back to the to spinner.
    Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(Activity_Map.class.getName(), map.getComponent().getClassName());
    assertEquals(R.id.Spinner_ToBusStop, map.getIntExtra("selected_stop_spinner", 0));
    BusStop picked = new BusStop();
    // Only wsId is set, so the expected name must come from the screen's own stop data matched on
    // id 101.
    picked.wsId = 101;
    // Pausing before the result and resuming after it follows the lifecycle of returning from the
    // map; the result is handled around the resume.
    controller.pause();
    shadowOf(a).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("intent_bus_stop_object", picked)
        .putExtra("selected_direction", 1).putExtra("selected_stop_spinner", R.id.Spinner_ToBusStop));
    controller.resume();
    Host.await(() -> "Bergen busstasjon".equals(stopName(a, R.id.Spinner_ToBusStop)));
  }

  /** Back to the direction chooser before the asked-for location comes: it is not for that screen. */
  @Test
  public void locationAfterLeavingTheStopsIsLeftAlone() {
    Activity_TicketPurchase a = stops();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION);
    click(a.getWindow().getDecorView(), R.id.IButton_FromBusStopGps, 1);
    // Back returns to the direction chooser while the location request made by the GPS button is
    // still outstanding.
    a.onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(shown(a) instanceof DirectionChooserFragment);
    LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
    for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
      Location near = new Location(provider);
      near.setLatitude(60.3701);
      near.setLongitude(5.3450);
      // The fixes arrive after the stop list is gone.
      shadowOf(lm).simulateLocation(near);
    }
    shadowOf(Looper.getMainLooper()).idle();
    // The chooser must still be shown, not replaced by a stop list reopened for the late location.
    assertTrue(shown(a) instanceof DirectionChooserFragment);
  }

  @Test
  public void pricesFollowTheStopsRoundTripAndCounts() {
    Activity_TicketPurchase a = stops(); // Kokstad -> Festplassen, three stops on
    // Two adult tickets cost 180, so one is 90 one-way.
    click(rows(a).getChildAt(0), R.id.ImageView_TicketAmountIncrease, 2);
    assertEquals("2", text(rows(a).getChildAt(0), R.id.TextView_TicketAmount));
    assertEquals("180,-", text(a.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue));
    // With round trip on, two tickets cost 330, which is 165 each rather than 2 × 90.
    click(a.getWindow().getDecorView(), R.id.Checkbox_round_trip, 1);
    assertEquals("330,-", text(a.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue));
    // Going down to one round trip gives 165, so the round-trip price is applied per ticket.
    click(rows(a).getChildAt(0), R.id.ImageView_TicketAmountDecrease, 1);
    assertEquals("165,-", text(a.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue));
  }

  @Test
  public void feeTypeDialogChoosesTheRows() {
    Activity_TicketPurchase a = stops();
    // Route 11 starts with two fee rows.
    assertEquals(2, rows(a).getChildCount());
    click(a.getWindow().getDecorView(), R.id.TextView_AddTicketType, 1);
    DialogFragment types = dialog(a, "ticket_types_from");
    ListView list = (ListView) types.getDialog().findViewById(R.id.listView_TicketTypeList);
    // Waits until both fee types in the dialog have list rows.
    Host.await(() -> list.getChildCount() == 2);
    // The second fee already has a row on the screen, so it opens checked; clicking it unchecks
    // it.
    assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_ticket_selected)).isChecked());
    list.getChildAt(1).performClick(); // leave out the child fee
    click(types.getDialog().getWindow().getDecorView(), R.id.button_positive, 1);
    // Only the unchecked fee's row is removed.
    assertEquals(1, rows(a).getChildCount());
  }

  /**
   * A route with more fee types than the list has room for: a fee checked at the bottom, a name that
   * ends in "(", and the fees checked before, now scrolled away, are all kept.
   */
  @Test
  public void feeTypeDialogKeepsTheRowsScrolledAway() {
    Activity_TicketPurchase a = stops();
    // Adds fee types 3 to 9 to route 11 and product 1, so the dialog lists nine fees, more than
    // fit on screen.
    for (int type = 3; type <= 9; type++) {
      ContentValues fee = new ContentValues();
      fee.put(FeeTypeColumn.WS_ID.getName(), 10 + type);
      fee.put(FeeTypeColumn.ROUTE_ID.getName(), 11);
      fee.put(FeeTypeColumn.FEE_TYPE_ID.getName(), type);
      // Type 9 is the one with the trailing "(", and it also ends up last in the list.
      fee.put(FeeTypeColumn.NAME.getName(), type == 9 ? "Honnør (" : "Gruppe " + type);
      // A price of 4000 shows as 40,- below, so prices are stored in hundredths of a krone.
      fee.put(FeeTypeColumn.PRICE.getName(), 4000);
      fee.put(FeeTypeColumn.LINE_WS_ID.getName(), 1);
      fee.put(FeeTypeColumn.PRODUCT_WS_ID.getName(), 1);
      fee.put(FeeTypeColumn.FEE_TYPE_DESCRIPTION.getName(), "senior");
      a.getContentResolver().insert(FeeTypeTable.contentUri, fee);
    }
    click(a.getWindow().getDecorView(), R.id.TextView_AddTicketType, 1);
    DialogFragment types = dialog(a, "ticket_types_from");
    ListView list = (ListView) types.getDialog().findViewById(R.id.listView_TicketTypeList);
    // getCount is the adapter's total of 9; getChildCount > 0 waits for at least one laid-out row.
    Host.await(() -> list.getCount() == 9 && list.getChildCount() > 0);
    list.setSelection(8);
    // First visible position above 1 means the two rows checked earlier are scrolled off and have
    // no views while the last row is clicked.
    Host.await(() -> list.getFirstVisiblePosition() > 1 && list.getLastVisiblePosition() == 8);
    // ListView children are indexed from the first visible position, so position 8 is child 8
    // minus that offset.
    list.getChildAt(8 - list.getFirstVisiblePosition()).performClick();
    click(types.getDialog().getWindow().getDecorView(), R.id.button_positive, 1);
    // The two earlier rows are kept and the one just checked is added, giving 3.
    assertEquals(3, rows(a).getChildCount());
    View last = rows(a).getChildAt(2);
    // The trailing "(" is not in the row text, and a count of zero shows 0,-.
    assertEquals("Honnør  0,-", text(last, R.id.TextView_TicketDescription));
    click(last, R.id.ImageView_TicketAmountIncrease, 1);
    // One ticket of this fee shows its 4000 price as 40,-; after one decrease the row is back to
    // 0,-.
    assertEquals("Honnør  40,-", text(last, R.id.TextView_TicketDescription));
    click(last, R.id.ImageView_TicketAmountDecrease, 1);
    assertEquals("Honnør  0,-", text(last, R.id.TextView_TicketDescription));
  }

  @Test
  public void buyWithThePinStoresTheTicketAndOpensMyTickets() {
    // Marking the card paid lets the server complete the purchase;
    // unpaidPurchaseEndsInThePaymentError leaves this out.
    TicketingServer.markCardPaid(EMAIL);
    // tickets returns the server's ticket array for the user, counted before and after to show
    // exactly one ticket was added.
    int before = TicketingServer.tickets(EMAIL).length();
    Activity_TicketPurchase a = stops();
    buy(a, "secret");
    // The next started activity appears only after the purchase call returns, so it is waited for.
    Host.await(() -> shadowOf(a).peekNextStartedActivity() != null);
    Intent main = shadowOf(a).getNextStartedActivity();
    assertEquals(Activity_Main.class.getName(), main.getComponent().getClassName());
    // fragment_type 1 is the value the purchase passes to Activity_Main after a successful buy.
    assertEquals(1, main.getIntExtra("fragment_type", -1));
    assertEquals(before + 1, TicketingServer.tickets(EMAIL).length());
  }

  @Test
  public void wrongPinOffersTheForgottenPassword() {
    Activity_TicketPurchase a = stops();
    buy(a, "not my password");
    // A wrong PIN shows the forgot-password dialog under the wrong_password tag and starts no
    // activity.
    DialogFragment forgot = dialog(a, "wrong_password");
    assertTrue(forgot instanceof ForgotPasswordDialogFragment);
    assertNull(shadowOf(a).peekNextStartedActivity());
    // Positive in the forgot dialog opens the reset_password dialog, and its positive sends the
    // reset request.
    click(forgot.getDialog().getWindow().getDecorView(), R.id.button_positive, 1);
    DialogFragment reset = dialog(a, "reset_password"); // the stored user name is filled in
    click(reset.getDialog().getWindow().getDecorView(), R.id.button_positive, 1);
    Host.await(() -> shadowOf(a).peekNextStartedActivity() != null);
    // Once the reset request finishes, Activity_Start is opened, and the server holds a mailed
    // password for the user.
    assertEquals(Activity_Start.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    assertTrue(TicketingServer.mailedPassword(EMAIL) != null);
  }

  @Test
  public void unpaidPurchaseEndsInThePaymentError() {
    int before = TicketingServer.tickets(EMAIL).length();
    Activity_TicketPurchase a = stops();
    buy(a, "secret");
    // With no paid card the server refuses the purchase; the error dialog is waited for because
    // the answer arrives asynchronously.
    Host.await(() -> dialog(a, "errorDialog") != null);
    Bundle shown = dialog(a, "errorDialog").getArguments();
    assertEquals(a.getString(R.string.dialog_error_title_ticket_purchase_error), shown.getString("title"));
    // The message is the first entry of the payment error array.
    assertEquals(a.getResources().getStringArray(R.array.web_service_ticket_payment_errors)[0], shown.getString("message"));
    // The refused purchase leaves the server's ticket count unchanged.
    assertEquals(before, TicketingServer.tickets(EMAIL).length());
  }

  /** The device clock must be within an hour of the server time of the first fee. */
  @Test
  public void deviceTimeMoreThanAnHourOffStopsTheBuy() {
    // onBuyTicket is called directly, skipping the stop list and fee rows; only the first fee's
    // busStopId, read as a server time, matters here.
    Activity_TicketPurchase a = open(1, "single_ticket", "stop_stop");
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // 61 minutes off is refused and 59 accepted; 61 comes first so its lookup cannot find a PIN
    // dialog left by the accepted case, and the later accept shows no toast, leaving the refusal
    // toast as the latest.
    for (int minutes : new int[] {61, 59}) {
      Fee fee = new Fee();
      // The time string goes into busStopId in the format yyyy-MM-dd HH:mm:ss.
      fee.busStopId = format.format(new Date(System.currentTimeMillis() - minutes * 60000L));
      ArrayList<Fee> fees = new ArrayList<Fee>();
      fees.add(fee);
      Ticket ticket = new Ticket();
      ticket.setFees(fees);
      a.onBuyTicket(ticket);
      boolean asksPin = dialog(a, "confirm_pin_form") != null;
      assertEquals(minutes < 60, asksPin);
    }
    // The toast uses a custom view whose text_value holds the message.
    Toast toast = ShadowToast.getLatestToast();
    assertEquals(a.getString(R.string.the_time_on_this_unit_is_not_the_same_as_network_time),
        text(toast.getView(), R.id.text_value));
  }

  /** Value card rows: + and - change the count shown by one. */
  @Test
  public void valueCardCountsStepByOne() {
    Activity_TicketPurchase a = open(4, "value_card", "line");
    Host.await(() -> rows(a) != null && rows(a).getChildCount() > 0);
    View row = rows(a).getChildAt(0);
    // Two increases show 2 and one decrease shows 1, and the total of 500,- is then the price of a
    // single card.
    click(row, R.id.ImageView_TicketAmountIncrease, 2);
    assertEquals("2", text(row, R.id.TextView_TicketAmount));
    click(row, R.id.ImageView_TicketAmountDecrease, 1);
    assertEquals("1", text(row, R.id.TextView_TicketAmount));
    assertEquals("500,-", text(a.getWindow().getDecorView(), R.id.TextView_SelectedTicketTypesTotalValue));
  }
}
