/*
 * Tests each data operation by running its RequestManager request through Host.run against
 * TicketingServer. Each test then checks the returned bundles, the state the server records and
 * the rows the content provider stores. setUp starts and resets the server before every test and
 * fixes the password and device hashes, so withUser, buy and activate all send the same
 * credentials. buy() lists the user's tickets first and then sends a two-adult ticket; the
 * purchase and activation tests build on it. count queries the provider and closes the cursor.
 */
package no.dalletro.mobileticket.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.foxykeep.datadroid.requestmanager.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.data.model.Fee;
import no.dalletro.mobileticket.data.model.Payload;
import no.dalletro.mobileticket.data.model.Ticket;
import no.dalletro.mobileticket.data.model.TicketDataContainer;
import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.data.provider.BusStopTable;
import no.dalletro.mobileticket.data.provider.FeeTypeColumn;
import no.dalletro.mobileticket.data.provider.FeeTypeTable;
import no.dalletro.mobileticket.data.provider.LineTable;
import no.dalletro.mobileticket.data.provider.NbTimetableTable;
import no.dalletro.mobileticket.data.provider.ProductTable;
import no.dalletro.mobileticket.data.provider.TicketTable;
import no.dalletro.mobileticket.data.requests.RequestFactory;
import no.dalletro.testing.Host;
import no.dalletro.testing.Host.Result;
import no.dalletro.util.DeviceInfo;
import no.dalletro.util.Digest;
import no.dalletro.util.FeeMapper;
import no.dalletro.util.TicketQueries;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TicketingServer;

/** Each operation as the app makes its request, through RequestManager, against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

  /**
   * Prefix of every extras key; P plus a field name gives the full key.
   */
  private static final String P = "no.dalletro.mobileticket.extras.";
  private static final String USER = "test@example.com";
  private Context context;
  private String pwd;

  @Before
  public void setUp() throws Exception {
    TicketingServer.start();
    TicketingServer.reset();
    context = RuntimeEnvironment.getApplication();
    // The password is sent only in hashed form; every request in this class uses this same hash.
    pwd = Digest.hash("secret", 0);
    // Set as a static value so that buy and activate send a fixed device hash as deviceHash.
    DeviceInfo.hashedDeviceId = Digest.hash("356938035643809", 0);
  }

  private Request withUser(Request request) {
    return request.put(P + "userName", USER).put(P + "userPwd", pwd);
  }

  /**
   * Returns the number of rows at uri that match selection, where null matches all rows.
   */
  private int count(Uri uri, String selection) {
    Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
    int n = c.getCount();
    c.close();
    return n;
  }

  @Test
  public void updateAndCardDeleteReachTheServer() throws Exception {
    User user = new UserPreferences(context).getUser();
    user.receiptEmail = "receipts@example.com";
    // The code 200 under userAddEditData and the receipt_email now held by the server show that
    // the update reached it.
    assertEquals(200, Host.run(context, withUser(new Request(1)).put(P + "getUserData", user)).data.getInt(P + "userAddEditData"));
    assertEquals("receipts@example.com", TicketingServer.user(USER).getString("receipt_email"));
    Result r = Host.run(context, withUser(new Request(18)).put(P + "http.method", 7));
    // The reply comes back as raw JSON text, so the expected string keeps its quotes; afterwards
    // the server holds an empty card number.
    assertEquals("\"deleted\"", r.data.getString(P + "response"));
    assertEquals("", TicketingServer.user(USER).getString("card_number"));
  }

  @Test
  public void productsLinesAndFeesAreStored() {
    Host.run(context, RequestFactory.newProductListRequest(1));
    // The server's product list has four entries, and each one becomes a row.
    assertEquals(4, count(ProductTable.contentUri, null));
    // Lines and stops come from a separate load; product 1 has one line and ten stops.
    Host.stops(context);
    assertEquals(1, count(LineTable.contentUri, null));
    assertEquals(10, count(BusStopTable.contentUri, "product_ws_id = 1"));
    // Asks for the fees of route 11 between stops 102 and 101.
    Host.run(context, RequestFactory.createFeeListRequest(1).put("chosen_product_id", 1).put("fee_list_stop_1", 102)
        .put("fee_list_stop_2", 101).put("fee_list_route_id", 11).put("line", "1"));
    // the purchase screen reads FeeMapper.feeColumns rows by FeeTypeColumn ordinal
    Cursor c = context.getContentResolver().query(FeeTypeTable.contentUri, FeeMapper.feeColumns, "route_id = 11", null, "_id");
    // Two fee types are stored for route 11; sorting by _id makes fee type 1, priced 7000, the
    // first row.
    assertEquals(2, c.getCount());
    c.moveToFirst();
    assertEquals(1, c.getInt(FeeTypeColumn.FEE_TYPE_ID.getOrdinal()));
    assertEquals(7000, c.getInt(FeeTypeColumn.PRICE.getOrdinal()));
    c.close();
  }

  @Test
  public void providerNamesItsTypesAndUpgradesKeepTheRowsOfTheLatestVersions() {
    // A URI without an id maps to the dir MIME type, and a URI with an appended id maps to the
    // item type.
    assertEquals("vnd.android.cursor.dir/mobileticket-dbticket", context.getContentResolver().getType(TicketTable.contentUri));
    assertEquals("vnd.android.cursor.item/mobileticket-dbticket",
        context.getContentResolver().getType(ContentUris.withAppendedId(TicketTable.contentUri, 1)));
    // A null factory gives an in-memory database, so the upgrade check never touches the
    // provider's own database.
    SQLiteDatabase db = SQLiteDatabase.create(null);
    BusStopTable.createTable(db);
    NbTimetableTable.createTable(db);
    ContentValues stop = new ContentValues();
    stop.put("ws_id", 101);
    stop.put("entry", 1);
    stop.put("exit", 0);
    stop.put("sort_order", 4);
    db.insert("dBbus_stop", null, stop);
    ContentValues departure = new ContentValues();
    departure.put("stop_id", "1");
    departure.put("trip_type", 2);
    db.insert("dBnb_timetable", null, departure);
    // Upgrading from versions 3 and 4 to 5 must keep the rows inserted above together with their
    // column values.
    BusStopTable.upgrade(db, 3, 5);
    NbTimetableTable.upgrade(db, 4, 5);
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "dBbus_stop", "entry = 1 AND exit = 0 AND sort_order = 4"));
    assertEquals(1, DatabaseUtils.queryNumEntries(db, "dBnb_timetable", "trip_type = 2"));
    db.close();
  }

  @Test
  public void productListForAVersionNoLongerServedGivesItsStatus() {
    TicketingServer.serveVersion("2");
    // The status comes back in the custom bundle under code, not in data.
    assertEquals(301, Host.run(context, RequestFactory.newProductListRequest(1)).custom.getInt(P + "code"));
  }

  private Result buy() throws Exception {
    // Listing tickets first makes the device known to the server before the purchase.
    Host.tickets(context, USER);
    Ticket ticket = new Ticket();
    ticket.generateHash();
    ticket.publicKey = Digest.computeHash(context);
    ticket.deviceHash = DeviceInfo.hashedDeviceId;
    ticket.productId = 1;
    ticket.lineId = 1;
    ticket.routeId = 11;
    ticket.fromBusStopId = 102;
    ticket.toBusStopId = 101;
    Fee adult = new Fee();
    adult.feeId = 1;
    // Two adults of fee 1 at 7000 each give the 14000 that the paid-purchase test expects.
    adult.count = 2;
    TicketDataContainer container = new TicketDataContainer();
    container.ticket = ticket;
    container.fees = new ArrayList<Fee>();
    container.fees.add(adult);
    return Host.run(context, new Request(8).put(P + "crudTicketAddTicketData", container).put(P + "crudTicketUsername", USER)
        .put(P + "crudTicketPwd", pwd).put(P + "deviceHash", DeviceInfo.hashedDeviceId));
  }

  @Test
  public void paidPurchaseIsStoredAndItsPayloadDecrypts() throws Exception {
    // The purchase tests mark the card as paid first so that the purchase is accepted.
    TicketingServer.markCardPaid(USER);
    Ticket bought = (Ticket) buy().data.getParcelable(P + "ticketAddEditData");
    assertEquals(14000, bought.price);
    assertEquals(1, count(TicketTable.contentUri, null));
    // Deleting the local rows means the ticket read next comes only from the server's list,
    // payload included.
    context.getContentResolver().delete(TicketTable.contentUri, null, null);
    Host.tickets(context, USER);
    Cursor c = context.getContentResolver().query(TicketTable.contentUri, null, null, null, null);
    Ticket listed = (Ticket) TicketQueries.cursorToTickets(c).get(0);
    // The payload must decrypt and hold at least one color.
    Payload payload = listed.decryptPayload(context, "test");
    assertNotNull(payload);
    assertFalse(payload.getColors().isEmpty());
  }

  @Test
  public void fractionalTaxIsKeptFromTheServerThroughTheTable() throws Exception {
    // A tax of 2.5 must survive both the JSON parse and the round trip through the provider; the
    // zero tolerance allows no rounding.
    Ticket ticket = Ticket.fromJson(new JSONObject("{\"id\":7,\"price\":2500,\"tax\":2.5}"), 0);
    assertEquals(2.5f, ticket.tax, 0f);
    context.getContentResolver().insert(TicketTable.contentUri, TicketQueries.toContentValues(ticket));
    Cursor c = context.getContentResolver().query(TicketTable.contentUri, null, null, null, null);
    assertEquals(2.5f, ((Ticket) TicketQueries.cursorToTickets(c).get(0)).tax, 0f);
    c.close();
  }

  @Test
  public void activatingAStoredTicketKeepsItsLine() throws Exception {
    TicketingServer.markCardPaid(USER);
    buy();
    Cursor c = context.getContentResolver().query(TicketTable.contentUri, null, null, null, null);
    Ticket stored = (Ticket) TicketQueries.cursorToTickets(c).get(0);
    c.close();
    // The activated row must keep line_id 1 and carry the activation flag.
    stored.activate(context, "2026-12-16 12:00:00");
    assertEquals(1, count(TicketTable.contentUri, "line_id = 1 AND isTicketActivated = 1"));
  }

  @Test
  public void colorEntryWithoutADateIsSkipped() throws Exception {
    // Formatted to the minute, so the second entry is dated now and falls inside its validity.
    String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    Payload payload = Payload.fromJson("{\"colors\":[{\"hex\":\"#111111\",\"valid\":3600},"
        + "{\"date\":\"" + now + "\",\"hex\":\"#222222\",\"valid\":3600}]}");
    // The first entry has no date and is skipped, so the current color comes from the second
    // entry.
    assertEquals("#222222", Payload.getCurrentColor(payload));
  }

  @Test
  public void activatingTheSameTicketAgainReusesItsRequest() {
    ArrayList<Request> requests = new ArrayList<Request>();
    TicketDataContainer container = new TicketDataContainer();
    container.ticket = new Ticket();
    requests.add(RequestFactory.createActivateTicketRequest(requests, USER, pwd, container));
    // Given the list of requests already made, a second call for the same container returns the
    // existing Request object.
    assertSame(requests.get(0), RequestFactory.createActivateTicketRequest(requests, USER, pwd, container));
  }

  private Result activate(Ticket ticket, boolean offline) {
    TicketDataContainer container = new TicketDataContainer();
    container.ticket = ticket;
    // A fresh list on each call prevents reuse; the flag marks the request as coming from the
    // background offline activation service.
    return Host.run(context, RequestFactory.createActivateTicketRequest(new ArrayList<Request>(), USER, pwd, container)
        .put(P + "deviceHash", DeviceInfo.hashedDeviceId)
        .put(P + "isRequestFromBackgroundOfflineActivationService", offline));
  }

  @Test
  public void activationMarksTheTicketOnlineAndOfflineRetriesTolerateARefusal() throws Exception {
    TicketingServer.markCardPaid(USER);
    Ticket ticket = (Ticket) buy().data.getParcelable(P + "ticketAddEditData");
    ticket.activationTime = "2026-12-16 12:00:00";
    // The first online activation returns data and marks the stored ticket as online.
    assertNotNull(activate(ticket, false).data);
    assertEquals(1, count(TicketTable.contentUri, "ticket_is_online = 1"));
    // Repeating the activation online gets 409 in the custom bundle, while the same repeat flagged
    // as offline still gets data.
    assertEquals(409, activate(ticket, false).custom.getInt(P + "code"));
    assertNotNull(activate(ticket, true).data);
  }
}
