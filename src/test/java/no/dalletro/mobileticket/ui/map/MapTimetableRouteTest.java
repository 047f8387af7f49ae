/*
 * Robolectric tests drive the map, the timetable and the route page against TicketingServer, which
 * is started once per class and reset before each test, after which Host prepares the phone and
 * the stops. map() builds Activity_Map from an intent with both directions' selection arguments,
 * and markers() and tap() find and open marker info windows by their content description. The
 * timetable tests first wait for Activity_NB_Timetable to list its two rows, then feed a separate
 * TimeTableLoader and read its elements through stop(). Several expected counts and times depend
 * on today's weekday, so those assertions branch on Calendar.
 */
package no.dalletro.mobileticket.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import no.dalletro.location.services.LocationUpdateService;
import no.dalletro.mobileticket.config.AppConfig;
import no.dalletro.mobileticket.data.model.BusStop;
import no.dalletro.mobileticket.data.model.NbTimetableElement;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.timetable.TimeTableLoader;
import no.dalletro.mobileticket.ui.phone.Activity_Custom_TimeTable;
import no.dalletro.mobileticket.ui.phone.Activity_Map;
import no.dalletro.mobileticket.ui.phone.Activity_NB_Timetable;
import no.dalletro.testing.Host;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TicketingServer;

/** The map, the timetable and the route page (the product list's tools), against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapTimetableRouteTest {

  @BeforeClass
  public static void servers() {
    TicketingServer.start();
  }

  /** The stops of product 1's line, as loaded when the product is opened for a purchase. */
  @Before
  public void stops() throws Exception {
    // Each test starts from a reset server, then Host sets the phone up and loads the stops that
    // the map and timetable screens read.
    TicketingServer.reset();
    Host.phone(RuntimeEnvironment.getApplication());
    Host.stops(RuntimeEnvironment.getApplication());
  }

  /** Activity_Map as the tools list (direction 0: the "to" route 12) or BusStopFragment (direction 1, route 11) opens it. */
  private Activity_Map map(int direction, boolean select) {
    // Both selection arrays are always sent, and selected_direction decides which route's stops
    // the map draws: 0 gives route 12 and 1 gives route 11. The spinner id travels along so that a
    // chosen stop can be handed back for the right spinner.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Map.class)
        .putExtra("selection_args_from_destination", new String[] {"11", "1", "1"})
        .putExtra("selection_args_to_destination", new String[] {"12", "1", "1"})
        .putExtra("selected_direction", direction).putExtra("selected_stop_spinner", R.id.Spinner_FromBusStop);
    // The extra is only added to forbid choosing, so leaving it out lets a tapped info window
    // return the stop, which choosingAStopReturnsItToThePurchase relies on.
    if (!select) {
      intent.putExtra("allowed_to_choose_stop", false);
    }
    // setup() takes the activity through create, start and resume, so the map fragment and its
    // markers exist before the test looks for them.
    return Robolectric.buildActivity(Activity_Map.class, intent).setup().get();
  }

  private static GoogleMap googleMap(Activity_Map a) {
    return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
  }

  /** The marker views (by title) on the map. */
  private static ArrayList<View> markers(Activity a, String title) {
    ArrayList<View> found = new ArrayList<View>();
    // Markers are matched by content description under the map view, so a title that is not drawn
    // gives an empty list, and a count of 0 is how a locked stop is shown to be absent.
    a.findViewById(R.id.map).findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    return found;
  }

  /** Taps the marker: its info window's contents (tagged with the marker). */
  private static View tap(Activity a, String title) {
    // Exactly one marker must carry the title. After the click, the info text must show that
    // title, and its parent is returned: that view's tag is the Marker, and clicking its own
    // parent chooses the stop or closes the window.
    assertEquals(title, 1, markers(a, title).size());
    markers(a, title).get(0).performClick();
    View info = a.findViewById(R.id.textView_info_text);
    assertEquals(title, ((TextView) info).getText().toString());
    return (View) info.getParent();
  }

  @Test
  public void mapShowsTheDirectionsStopsAndMovingVehicles() throws Exception {
    Activity_Map a = map(0, false);
    // the action bar shows the map's own icon, not the app's
    ImageView home = (ImageView) a.getWindow().getDecorView().findViewById(android.R.id.home);
    // Only the bitmap sizes are compared, width by height, against the decoded ic_map_blue
    // resource.
    Bitmap icon = ((BitmapDrawable) home.getDrawable()).getBitmap();
    Bitmap mapIcon = BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_map_blue);
    assertEquals(mapIcon.getWidth() + "x" + mapIcon.getHeight(), icon.getWidth() + "x" + icon.getHeight());
    for (String stop : new String[] {"Kokstad", "Danmarksplass", "Bergen busstasjon", "Festplassen"}) {
      assertEquals(stop, 1, markers(a, stop).size());
    }
    // Only these four of the line's stops get markers. The airport stop is counted separately to
    // show that it is not drawn.
    assertEquals(0, markers(a, "Bergen lufthavn Flesland").size()); // a locked stop
    // With no device location, the camera starts on the first stop's latitude, within 1e-9.
    assertEquals(60.39237, googleMap(a).getCameraPosition().target.latitude, 1e-9); // the first stop, Festplassen

    View stopInfo = tap(a, "Festplassen");
    // The map was opened with choosing forbidden, so the choose label stays invisible. Clicking
    // the window then only closes it and the activity keeps running.
    assertEquals(View.INVISIBLE, stopInfo.findViewById(R.id.textview_choose).getVisibility());
    ((View) stopInfo.getParent()).performClick(); // not choosing: the info window closes
    assertEquals(null, a.findViewById(R.id.textView_info_text));
    assertFalse(a.isFinishing());

    // Vehicle markers arrive after an asynchronous load, so the test waits until both
    // registrations are drawn before tapping one.
    Host.await(() -> markers(a, "SU 12345").size() == 1 && markers(a, "SU 23456").size() == 1);
    View busInfo = tap(a, "SU 12345");
    // The last-updated line must read like "Sist oppdatert: " followed by a two-digit day and
    // month, a year starting with 20, and then hours:minutes.
    assertTrue(((TextView) busInfo.findViewById(R.id.textView_last_updated)).getText().toString().matches("Sist oppdatert: \\d\\d\\.\\d\\d\\.20\\d\\d \\d\\d:\\d\\d"));
    Marker bus = (Marker) busInfo.getTag();
    LatLng before = bus.getPosition();
    // Real time passes as well as ten seconds of main-looper time, which brings the next poll. The
    // test then waits for the same Marker object to report a new position, and the count that
    // follows proves the marker was moved rather than drawn a second time.
    Thread.sleep(1500);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next poll
    Host.await(() -> bus.getPosition().latitude != before.latitude || bus.getPosition().longitude != before.longitude);
    assertEquals(1, markers(a, "SU 12345").size()); // moved, not added again
  }

  @Test
  public void choosingAStopReturnsItToThePurchase() {
    // Direction 1 with choosing allowed. Danmarksplass's window shows the choose label, and
    // clicking it finishes the map with RESULT_OK. The result holds the stop as a BusStop parcel
    // (wsId 103) and echoes the direction and spinner id it was opened with.
    Activity_Map a = map(1, true);
    View info = tap(a, "Danmarksplass");
    assertEquals(View.VISIBLE, info.findViewById(R.id.textview_choose).getVisibility());
    ((View) info.getParent()).performClick();
    assertTrue(a.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    Intent result = shadowOf(a).getResultIntent();
    assertEquals(103, ((BusStop) result.getParcelableExtra("intent_bus_stop_object")).wsId);
    assertEquals(1, result.getIntExtra("selected_direction", 0));
    assertEquals(R.id.Spinner_FromBusStop, result.getIntExtra("selected_stop_spinner", 0));
  }

  @Test
  public void mapOpensOnTheLastDeviceLocation() {
    // A fix at 60.3, 5.3, stamped with the current time.
    Location location = new Location("gps");
    location.setLatitude(60.3);
    location.setLongitude(5.3);
    location.setTime(System.currentTimeMillis());
    // Passing the fix to a first map starts LocationUpdateService. The test runs that intent
    // synchronously with handleIntent, and a second map, built afterwards, must centre its camera
    // on the stored fix.
    map(0, false).onLocationChanged(location);
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());
    Robolectric.buildIntentService(LocationUpdateService.class, started).create().handleIntent();

    LatLng target = googleMap(map(0, false)).getCameraPosition().target;
    assertEquals(60.3, target.latitude, 1e-9);
    assertEquals(5.3, target.longitude, 1e-9);
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void timetableListsTheNextDeparturesAndATripChosenFromAStopsTimes() {
    Activity_NB_Timetable a = Robolectric.buildActivity(Activity_NB_Timetable.class).setup().get();
    ListView list = (ListView) a.findViewById(R.id.listview_timetable);
    // The list is filled asynchronously, so the test waits for two rows. Oslo Bussterminal comes
    // first and Helsfyr second.
    Host.await(() -> list.getChildCount() == 2); // the airport is not listed
    assertEquals("Oslo Bussterminal", text(list.getChildAt(0), R.id.textView_stop_name));
    assertEquals("Helsfyr", text(list.getChildAt(1), R.id.textView_stop_name));

    // Clicking a row posts the list_time dialog, so the main looper is idled before the dialog is
    // looked up by its tag.
    list.getChildAt(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("list_time");
    assertEquals("Oslo Bussterminal - avganger", text(dialog.getDialog().getWindow().getDecorView(), R.id.list_header));
    ListView times = (ListView) dialog.getDialog().findViewById(android.R.id.list);
    int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    // The expected number of departures follows the day: 2 on Saturday, 1 on Sunday and 6 on any
    // other day, which matches the lists checked in
    // dayTypesPickTheTripsAndTimesAfterMidnightEndTheDay.
    assertEquals(day == Calendar.SATURDAY ? 2 : day == Calendar.SUNDAY ? 1 : 6, times.getCount());

    int last = times.getCount() - 1;
    // populateItems lays out the ListView's children, so getChildAt(last) returns a row to click.
    shadowOf(times).populateItems();
    // Picking the last departure closes the dialog and sets both rows to that trip. Outside Sunday
    // that is 23:50, with Helsfyr at 00:00; on Sunday the only trip is 10:20, with Helsfyr at
    // 10:30.
    times.performItemClick(times.getChildAt(last), last, last); // the day's last departure
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("list_time"));
    assertEquals(day == Calendar.SUNDAY ? "10:20" : "23:50", text(list.getChildAt(0), R.id.textView_stop_time));
    assertEquals(day == Calendar.SUNDAY ? "10:30" : "00:00", text(list.getChildAt(1), R.id.textView_stop_time));
  }

  private static NbTimetableElement stop(TimeTableLoader loader, int i) {
    // Elements come back in list order, with index 0 for Oslo Bussterminal and 1 for Helsfyr.
    return (NbTimetableElement) loader.getElements().get(i);
  }

  private static Calendar at(int hour, int minute) {
    // Today's date with the hour and minute replaced; seconds and milliseconds keep their current
    // values.
    Calendar c = Calendar.getInstance();
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    return c;
  }

  @Test
  public void dayTypesPickTheTripsAndTimesAfterMidnightEndTheDay() {
    Activity_NB_Timetable a = Robolectric.buildActivity(Activity_NB_Timetable.class).setup().get();
    Host.await(() -> ((ListView) a.findViewById(R.id.listview_timetable)).getChildCount() == 2);
    // The test waits for the activity to load the timetable before building its own loader, and
    // each loadTimeTable call then replaces that loader's elements.
    TimeTableLoader loader = new TimeTableLoader(a);

    // Monday at 07:00: 05:40 and 06:20 have already passed, so the next departure is 08:20, and
    // Helsfyr's 08:30 belongs to the same trip. Helsfyr's 00:00 sits in sixth place, after 23:50's
    // trip, not first.
    loader.loadTimeTable(Calendar.MONDAY, -1, at(7, 0));
    assertEquals(Arrays.asList("05:40", "06:20", "08:20", "10:20", "17:20", "23:50"), stop(loader, 0).times);
    assertEquals("08:20", stop(loader, 0).departureTime);
    assertEquals("08:30", stop(loader, 1).departureTime); // the same trip
    assertEquals("00:00", stop(loader, 1).times.get(5)); // after midnight: the day's last
    // Saturday at 23:45 leaves only the 23:50 trip, which reaches Helsfyr at 00:00.
    loader.loadTimeTable(Calendar.SATURDAY, -1, at(23, 45));
    assertEquals(Arrays.asList("08:20", "23:50"), stop(loader, 0).times);
    assertEquals("00:00", stop(loader, 1).departureTime);
    // On Sunday the single 10:20 trip has already gone at 11:00, so the departure falls back to
    // the day's first time.
    loader.loadTimeTable(Calendar.SUNDAY, -1, at(11, 0)); // none left: the day's first
    assertEquals(Arrays.asList("10:20"), stop(loader, 0).times);
    assertEquals("10:20", stop(loader, 0).departureTime);
  }

  @Test
  public void aTimetableThatCannotBeReadKeepsTheStoredOneAndAStopWithoutTimesIsLeftOut() throws Exception {
    Activity_NB_Timetable a = Robolectric.buildActivity(Activity_NB_Timetable.class).setup().get();
    ListView list = (ListView) a.findViewById(R.id.listview_timetable);
    Host.await(() -> list.getChildCount() == 2);
    // The server's own timetable file is read relative to the working directory, so the test
    // expects to run from the project root.
    String xml = new String(Files.readAllBytes(Paths.get("stubs/server/standin/data/timetable.xml")), StandardCharsets.UTF_8);
    TimeTableLoader loader = new TimeTableLoader(a);
    Bundle data = new Bundle();
    // a download cut short, and a stop without its name: both stops stay listed
    for (String broken : new String[] {xml.substring(0, xml.length() / 2), xml.replace(" name=\"Helsfyr\"", "")}) {
      data.putString("bundle_nb_time_table_data", broken);
      // onRequestFinished is called directly with the XML in the bundle, as a finished download
      // would be, and the activity's list reflects what the loader keeps.
      loader.onRequestFinished(null, data);
      assertEquals(2, list.getAdapter().getCount());
    }
    // Helsfyr without times in this direction: only it is left out
    data.putString("bundle_nb_time_table_data", xml.replaceFirst("(?s)<stop stopid=\"2\">.*?</stop>", "<stop stopid=\"2\"/>"));
    loader.onRequestFinished(null, data);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("Oslo Bussterminal", ((NbTimetableElement) list.getAdapter().getItem(0)).name);
  }

  @Test
  public void routePageOpensInItsWebFragment() {
    // The route page hides its header, and its web view's last loaded URL must be
    // AppConfig.getRouteUrl().
    Activity_Custom_TimeTable a = Robolectric.buildActivity(Activity_Custom_TimeTable.class).setup().get();
    assertEquals(View.GONE, a.findViewById(R.id.textView_Header).getVisibility());
    WebView web = (WebView) a.findViewById(R.id.webview);
    assertEquals(AppConfig.getRouteUrl(), shadowOf(web).getLastLoadedUrl());
  }
}
