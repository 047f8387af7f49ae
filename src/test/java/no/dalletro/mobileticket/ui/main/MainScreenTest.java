/*
 * Robolectric UI tests for the pages and menu of Activity_Main and for Activity_Info, run against
 * TicketingServer. Before each test the server is reset, Host prepares the app and logs in. Every
 * Activity_Main opened through main() is recorded in opened so the @After method finishes it.
 * Helpers find the ViewPager's pages by the FragmentPagerAdapter tag format, reach the ticket tabs
 * nested inside the my-tickets page, and wait with Host.await until the asynchronous loading has
 * filled each list. buyTicket creates a paid ticket on the server and then clears the local rows,
 * so the screen has to fetch it.
 */
package no.dalletro.mobileticket.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.function.Supplier;

import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Product;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.ui.phone.Activity_Info;
import no.dalletro.mobileticket.ui.phone.Activity_Main;
import no.dalletro.testing.Host;
import no.dalletro.util.AppInfo;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;
import no.dalletro.util.TicketQueries;

import org.junit.After;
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

/** The main screen (products, tools, my tickets, menu) and the info screen, against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  /**
   * Prefix of the extras keys used by the purchase request.
   */
  static final String X = "no.dalletro.mobileticket.extras.";
  static final String EMAIL = "test@example.com";
  /**
   * Set in loggedIn for each test.
   */
  Application app;
  /**
   * Every main screen controller opened by main(); finish() closes each of them after every test.
   */
  final ArrayList<ActivityController<Activity_Main>> opened = new ArrayList<ActivityController<Activity_Main>>();

  @BeforeClass
  public static void servers() {
    // Started once for the class; loggedIn resets it before each test.
    TicketingServer.start();
  }

  @Before
  public void loggedIn() throws Exception {
    TicketingServer.reset();
    app = RuntimeEnvironment.getApplication();
    Host.phone(app);
    Host.logIn(app, EMAIL);
  }

  @After
  public void finish() {
    for (ActivityController<Activity_Main> main : opened) {
      Host.finish(main);
    }
  }

  /** A single ticket Festplassen -> Kokstad bought on the server for this device (the card paid). */
  private void buyTicket() throws Exception {
    // A paid card lets the server accept the purchase made below.
    TicketingServer.markCardPaid(EMAIL);
    // the ticket list call makes the device known to the server
    Host.tickets(app, EMAIL);
    // the stops (and their names) come with the product, loaded when it was opened for a purchase
    Host.stops(app);
    Ticket ticket = new Ticket();
    ticket.productId = 1;
    ticket.lineId = 1;
    ticket.routeId = 11;
    ticket.fromBusStopId = 102;
    // Product 1 on route 11 from stop 102 to stop 104, the stops the list later shows as
    // Festplassen and Kokstad.
    ticket.toBusStopId = 104;
    ticket.generateHash();
    ticket.deviceHash = DeviceInfo.hashedDeviceId;
    ticket.publicKey = Digest.computeHash(app);
    Fee adult = new Fee();
    adult.feeId = 1;
    adult.count = 1;
    TicketDataContainer container = new TicketDataContainer();
    container.ticket = ticket;
    container.fees = new ArrayList<Fee>();
    container.fees.add(adult);
    // Sent with the same request type and extras that DataJobsTest.buy uses, with the password
    // hashed as in that test.
    Host.run(app, new Request(8).put(X + "crudTicketAddTicketData", container).put(X + "crudTicketUsername", EMAIL)
        .put(X + "crudTicketPwd", Digest.hash("secret", 0)).put(X + "deviceHash", DeviceInfo.hashedDeviceId));
    // only what the ticket list brings back from the server is kept
    app.getContentResolver().delete(TicketTable.contentUri, null, null);
  }

  /**
   * fragment_type picks the starting page; when from is given it is sent as activity_name. setup()
   * takes the activity through create, start and resume.
   */
  private ActivityController<Activity_Main> main(int page, String from) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Main.class).putExtra("fragment_type", page);
    if (from != null) {
      intent.putExtra("activity_name", from);
    }
    ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class, intent).setup();
    opened.add(main);
    return main;
  }

  private static Fragment page(Activity_Main a, int position) {
    // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so this
    // finds a page without holding the adapter.
    return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
  }

  private static ListView products(Activity_Main a) {
    // First waits for page 0 and its view, then until its list is visible and has rows.
    Host.await(() -> page(a, 0) != null && page(a, 0).getView() != null);
    ListView list = ((ListFragment) page(a, 0)).getListView();
    Host.await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
    return list;
  }

  /** TicketListTabsFragment, the child of MyTicketsFragment. */
  private static Fragment tabsFragment(Activity_Main a) {
    // Page 1 adds the tabs fragment as a child some time after the page itself exists, so the wait
    // checks that child list.
    Host.await(() -> page(a, 1) != null && !page(a, 1).getChildFragmentManager().getFragments().isEmpty());
    return page(a, 1).getChildFragmentManager().getFragments().get(0);
  }

  private static FragmentTabHost ticketTabs(Activity_Main a) {
    // The tab host is the first child of the tabs fragment's root view.
    return (FragmentTabHost) ((ViewGroup) tabsFragment(a).getView()).getChildAt(0);
  }

  /** The list of the tab shown, once it holds count rows (0: once its "no tickets" text shows). */
  private static ListFragment ticketList(Activity_Main a, int count) {
    FragmentTabHost tabs = ticketTabs(a);
    // Looked up again on every poll, because the fragment changes with the current tab.
    Supplier<ListFragment> shown =
        () -> (ListFragment) tabsFragment(a).getChildFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
    Host.await(() -> {
      ListFragment f = shown.get();
      if (f == null || f.getView() == null) {
        return false;
      }
      ListView list = f.getListView();
      // With a count of 0 the check looks at the "no tickets" text and not at the adapter; any
      // other count needs the visible list to hold exactly that many rows.
      return count == 0 ? f.getView().findViewById(R.id.textview_no_tickets).getVisibility() == View.VISIBLE
          : list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == count;
    });
    return shown.get();
  }

  private static View row(ListView list, int position) {
    // Asks the adapter for a new row view, so the row can be read without the ListView having laid
    // out its children.
    return list.getAdapter().getView(position, null, list);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String started(Activity a) {
    // peek does not take the intent off the queue, so a later getNextStartedActivity still sees
    // it.
    Intent intent = shadowOf(a).peekNextStartedActivity();
    return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
  }

  @Test
  public void productsFromTheServerAreListedWithImages() {
    ListView list = products(main(0, null).get());
    // The server's four products are listed; the first must show its title and a loaded icon.
    assertEquals(4, list.getAdapter().getCount());
    View first = row(list, 0);
    assertEquals("Enkeltbillett", text(first, R.id.textView_ProductTitle));
    assertNotNull(((ImageView) first.findViewById(R.id.imageView_ProductIcon)).getDrawable());
  }

  @Test
  public void productOpensThePurchase() {
    Activity_Main a = main(0, null).get();
    ListView list = products(a);
    // Row 1 is the transfer product; the click must open the purchase screen with that product and
    // its title.
    list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertTrue(intent.getComponent().getClassName().endsWith("Activity_TicketPurchase"));
    assertEquals("transfer_ticket", ((Product) intent.getParcelableExtra("chosen_product_object")).typeCode);
    assertEquals("Overgangsbillett", intent.getCharSequenceExtra("product_purchase_activity_title").toString());
  }

  @Test
  public void mapToolOpensTheMapOnTheFirstProductsLine() {
    Activity_Main a = main(0, null).get();
    products(a);
    // the lines of a product come with its stops, loaded when it was opened for a purchase
    Host.stops(app);
    // The tools list sits in page 0's view next to the products and holds one entry, the map.
    ListView tools = (ListView) page(a, 0).getView().findViewById(R.id.listview_tools);
    assertEquals(1, tools.getAdapter().getCount());
    View tool = row(tools, 0);
    assertEquals("Se kart", text(tool, R.id.textView_ProductTitle));
    tool.performClick();
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertTrue(intent.getComponent().getClassName().endsWith("Activity_Map"));
    // The map gets selection arguments for the from and to destinations of the first product's
    // line, and stop choosing is turned off.
    assertArrayEquals(new String[] {"11", "1", "1"}, intent.getStringArrayExtra("selection_args_from_destination"));
    assertArrayEquals(new String[] {"12", "1", "1"}, intent.getStringArrayExtra("selection_args_to_destination"));
    assertFalse(intent.getBooleanExtra("allowed_to_choose_stop", true));
  }

  @Test
  public void myTicketsAreRefreshedFromTheServerOnResumeByTab() throws Exception {
    buyTicket();
    ActivityController<Activity_Main> controller = main(1, null);
    Activity_Main a = controller.get();
    // On tab 0 the one bought ticket shows its stop names; switching to tab 1 shows the text for
    // no active tickets.
    View line = row(ticketList(a, 1).getListView(), 0);
    assertEquals("Festplassen", text(line, R.id.textView_TicketFromBusStop));
    assertEquals("Kokstad", text(line, R.id.textView_TicketToBusStop));
    ticketTabs(a).setCurrentTab(1);
    assertEquals("Du har ingen aktive billetter.", text(ticketList(a, 0).getView(), R.id.textview_no_tickets));
  }

  @Test
  public void ticketActivatedOfflineIsSentOnResume() throws Exception {
    buyTicket();
    ActivityController<Activity_Main> controller = main(1, null);
    ticketList(controller.get(), 1);
    Ticket ticket;
    // try-with-resources closes the cursor once the ticket has been read.
    try (Cursor c = app.getContentResolver().query(TicketTable.contentUri, TicketQueries.ticketProjection, null, null, null)) {
      ticket = TicketQueries.ticketAt(c, 0);
    }
    ticket.activate(app, DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString());
    // Pausing and resuming makes the screen send the local activation; the wait ends once the
    // server's first ticket has an activation.
    controller.pause().resume();
    Host.await(() -> TicketingServer.tickets(EMAIL).optJSONObject(0).has("activation"));
  }

  @Test
  public void ticketOpensOnlyOnItsOwnDevice() throws Exception {
    buyTicket();
    Activity_Main a = main(1, null).get();
    ListView list = ticketList(a, 1).getListView();
    String own = DeviceInfo.hashedDeviceId;
    // A different hash makes the ticket look as if it belonged to another device; the real hash is
    // put back right after the click.
    DeviceInfo.hashedDeviceId = "another device";
    list.performItemClick(row(list, 0), 0, 0);
    DeviceInfo.hashedDeviceId = own;
    // No screen is started; a toast shows the device-mismatch error text instead.
    assertNull(started(a));
    assertEquals(a.getString(R.string.dialog_error_application_security_error_ticket_does_not_belong_to_device),
        text(ShadowToast.getLatestToast().getView(), R.id.text_value));
    // With the device's own hash, the same click opens Activity_Ticket on fragment type 0 with the
    // ticket as an extra.
    list.performItemClick(row(list, 0), 0, 0);
    Intent intent = shadowOf(a).getNextStartedActivity();
    assertTrue(intent.getComponent().getClassName().endsWith("Activity_Ticket"));
    assertEquals(0, intent.getIntExtra("fragment_type", -1));
    assertEquals("Kokstad", ((Ticket) intent.getParcelableExtra("intent_ticket_object")).toBusStopName.trim());
    // the ticket screen sends RESULT_FIRST_USER back when it can't show the ticket
    shadowOf(a).receiveResult(intent, Activity.RESULT_FIRST_USER, null);
    // That result makes the main screen show a fragment tagged "error payload".
    Host.await(() -> a.getSupportFragmentManager().findFragmentByTag("error payload") != null);
  }

  @Test
  public void infoShowsTheVersionAndCallsSupport() {
    Activity_Info a = Robolectric.buildActivity(Activity_Info.class).setup().get();
    // The version line is "Versjon " followed by AppInfo.versionName.
    assertEquals("Versjon " + AppInfo.versionName, text(a.findViewById(android.R.id.content), R.id.textview_appversion));
    assertEquals(a.getString(R.string.info_header), text(a.findViewById(android.R.id.content), R.id.textView_Header));
    // The support link starts a call intent to tel:177.
    a.findViewById(R.id.info_177_link).performClick();
    Intent call = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:177", call.getDataString());
  }

  @Test
  public void menuOpensProfileAndAbout() {
    Activity_Main a = main(0, null).get();
    // Each menu item starts its own screen, checked one after the other through the start queue.
    shadowOf(a).clickMenuItem(R.id.action_main_user_profile);
    assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("Activity_UserProfile"));
    shadowOf(a).clickMenuItem(R.id.action_main_about);
    assertTrue(shadowOf(a).getNextStartedActivity().getComponent().getClassName().endsWith("Activity_Info"));
  }

  @Test
  public void profileOpensAfterLogInOnlyWithoutPaymentOptions() throws Exception {
    // After log-in, a user with payment options gets no extra screen, even once the products have
    // loaded.
    Activity_Main withCard = main(0, "Activity_Start").get();
    products(withCard);
    assertNull(started(withCard));
    // A user without a card, arriving from Activity_Start, is sent to the profile with the
    // no-payment-options flag set.
    Host.logIn(app, "nocard@example.com");
    Activity_Main noCard = main(0, "Activity_Start").get();
    Host.await(() -> started(noCard) != null);
    Intent intent = shadowOf(noCard).getNextStartedActivity();
    assertTrue(intent.getComponent().getClassName().endsWith("Activity_UserProfile"));
    assertTrue(intent.getBooleanExtra("profile_has_no_payment_options", false));
  }
}
