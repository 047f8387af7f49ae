/*
 * Robolectric tests cover Activity_UserProfile and card registration through
 * Activity_Payment_Payex. TicketingPayment is started once per class, and TicketingServer is reset
 * before each test, after which the user's credentials are saved so the profile loads as logged
 * in. The helpers wait for asynchronous work: profile() until the e-mail field shows the user,
 * dialog() until a tagged fragment is attached; input() and confirm() then answer those dialogs.
 * Most edits end in the confirm_pin_form dialog, answered with the password, and each result is
 * checked on the server's JSON record from serverUser(), in UserPreferences or in a toast.
 */
package no.dalletro.mobileticket.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import no.dalletro.mobileticket.config.ApiUrls;
import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.mobileticket.rest.HttpMethod;
import no.dalletro.mobileticket.rest.RestLoader;
import no.dalletro.mobileticket.rest.RestResponse;
import no.dalletro.mobileticket.ui.phone.Activity_Payment_Payex;
import no.dalletro.mobileticket.ui.phone.Activity_UserProfile;
import no.dalletro.testing.Host;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.TicketingPayment;
import standin.TicketingServer;

/** The profile screen and card registration against the ticketing and payment stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

  // a stand-in user without a card
  static final String EMAIL = "nocard@example.com";
  static final String PASSWORD = "secret";

  @BeforeClass
  public static void servers() {
    TicketingPayment.start();
  }

  @Before
  public void logIn() throws Exception {
    TicketingServer.reset();
    Host.phone(RuntimeEnvironment.getApplication());
    // The password is stored as SHA-1 hex, the form the profile's requests send.
    new UserPreferences(RuntimeEnvironment.getApplication()).saveCredentials(DigestUtils.sha1Hex(PASSWORD), EMAIL, EMAIL);
  }

  private static String text(Activity_UserProfile a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static Activity_UserProfile profile() {
    Activity_UserProfile a = Robolectric.buildActivity(Activity_UserProfile.class).setup().get();
    // The profile is loaded from the server, so the test waits until the e-mail field shows the
    // user before going on.
    Host.await(() -> EMAIL.equals(text(a, R.id.editText_email_value)));
    return a;
  }

  private static void edit(Activity_UserProfile a) {
    shadowOf(a).clickMenuItem(R.id.action_edit);
  }

  private static Dialog dialog(Activity_UserProfile a, String tag) {
    // Dialogs appear after posted or network work, so the fragment is polled for before its Dialog
    // is read.
    Host.await(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
    return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
  }

  /** Types into the PIN/input dialog shown under the tag and presses OK. */
  private static void input(Activity_UserProfile a, String tag, String value) {
    Dialog d = dialog(a, tag);
    ((TextView) d.findViewById(R.id.editText_NewValue)).setText(value);
    d.findViewById(R.id.button_positive).performClick();
    // Idling runs what the click posted, such as the next dialog or a toast, before the caller
    // checks it.
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  private static void confirm(Activity_UserProfile a, String tag) {
    ((AlertDialog) dialog(a, tag)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
  }

  private static JSONObject serverUser() {
    return TicketingServer.user(EMAIL);
  }

  /** Opens the payment page from the profile, follows the page's link like the browser and hands back the result. */
  private static String addCard(String link) throws Exception {
    Activity_UserProfile a = profile();
    edit(a);
    a.findViewById(R.id.button_add_card).performClick();
    ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
    Activity_Payment_Payex p = Robolectric.buildActivity(Activity_Payment_Payex.class, started.intent).setup().get();
    WebView web = (WebView) p.findViewById(R.id.webview);
    Host.await(() -> shadowOf(web).getLastLoadedUrl() != null);
    // A link that starts with "http" is followed as is. Any other value, such as "pay", is the id
    // of an element on the payment page: the page is fetched again, and the href of the element
    // with that id is used.
    String url = link;
    if (!link.startsWith("http")) {
      try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
        // The \\A delimiter makes Scanner return the whole page as one token for the pattern to
        // search.
        Matcher m = Pattern.compile("id=\"" + link + "\" href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        m.find();
        url = m.group(1);
      }
    }
    // The URL goes to the web view client as if the page had navigated there. The payment activity
    // then finishes, and only its result code is handed to the profile, with null data.
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    Host.await(p::isFinishing);
    shadowOf(a).receiveResult(started.intent, shadowOf(p).getResultCode(), null);
    return Host.toastText();
  }

  @Test
  public void viewsProfileAndRefreshesItOnResume() {
    // The controller is kept so that pausing and resuming can be driven. Marking the card paid
    // after the first load shows up only through the reload on resume, as the masked card number.
    ActivityController<Activity_UserProfile> c = Robolectric.buildActivity(Activity_UserProfile.class).setup();
    Host.await(() -> EMAIL.equals(text(c.get(), R.id.editText_email_value)));
    TicketingServer.markCardPaid(EMAIL);
    c.pause().resume();
    Host.await(() -> "************4242".equals(text(c.get(), R.id.EditText_Card)));
  }

  @Test
  public void editsReceiptEmailPasswordAndDiscountCodeWithPin() throws Exception {
    Activity_UserProfile a = profile();
    edit(a);
    ((TextView) a.findViewById(R.id.EditText_ReceiptEmail)).setText("receipts@example.com");
    ((TextView) a.findViewById(R.id.EditText_New_Password)).setText("newpass");
    ((TextView) a.findViewById(R.id.EditText_Repeat_New_Password)).setText("newpass");
    ((TextView) a.findViewById(R.id.EditText_DiscountCode)).setText("STUDENT25");
    // Saving from the action bar's done button asks for the PIN. Once it is confirmed, the
    // discount field shows the server's name for the code, "Student", and the server holds the new
    // receipt e-mail and the SHA-1 of the new password.
    a.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
    input(a, "confirm_pin_form", PASSWORD);
    Host.await(() -> "Student".equals(text(a, R.id.EditText_DiscountCode)));
    assertEquals("receipts@example.com", serverUser().getString("receipt_email"));
    assertEquals(DigestUtils.sha1Hex("newpass"), serverUser().getString("pwd"));
  }

  @Test
  public void addsAndDeletesEurobonusCodeRefusingOneThatFailsThePattern() throws Exception {
    Activity_UserProfile a = profile();
    edit(a);
    a.findViewById(R.id.button_add_eurobonus).performClick();
    // "Ebb12" is refused with the wrong-code toast before any PIN is asked for, so no
    // confirm_pin_form exists.
    input(a, "USER_PROFILE_EUROBONUS", "Ebb12");
    assertEquals(a.getString(R.string.wrong_errorbonus_code), Host.toastText());
    assertNull(a.getSupportFragmentManager().findFragmentByTag("confirm_pin_form"));

    // A valid code goes through the PIN dialog, and is then awaited both on the server and in the
    // user stored in preferences.
    input(a, "USER_PROFILE_EUROBONUS", "EBB123");
    input(a, "confirm_pin_form", PASSWORD);
    Host.await(() -> "EBB123".equals(serverUser().optString("sas_card")));
    Host.await(() -> "EBB123".equals(new UserPreferences(a).getUser().sasCard));

    edit(a);
    // Deleting needs the confirm dialog and then the PIN, after which the server's sas_card is
    // empty.
    a.findViewById(R.id.button_delete_eurobonus).performClick();
    confirm(a, "delete_eurobonus");
    input(a, "confirm_pin_form", PASSWORD);
    Host.await(() -> serverUser().optString("sas_card").isEmpty());
  }

  @Test
  public void addingACardIsNotAcceptedByDefault() throws Exception {
    // Without acceptCard the payment page refuses the card: the toast is the not-accepted text and
    // the server's card_number stays "".
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_card_response_card_not_accepted), addCard("pay"));
    assertEquals("", serverUser().getString("card_number"));
  }

  @Test
  public void addsACardTheTestLetsThePaymentPageAccept() throws Exception {
    // Once the payment side accepts this user's card, registration toasts success, the payment
    // type becomes px_card, and the server stores the masked number.
    TicketingPayment.acceptCard(EMAIL);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_card_response_new_card_registered), addCard("pay"));
    assertEquals("px_card", new UserPreferences(RuntimeEnvironment.getApplication()).getPaymentType());
    assertEquals("************4242", serverUser().getString("card_number"));
  }

  @Test
  public void aCallbackTheServerRefusesGivesTheServerError() throws Exception {
    // a callback the payment stand-in never opened: the server answers an error
    String unknown = System.getProperty("mobileticket.baseUrl") + "api/card/callback/format/json/p/android/v/1/?order=0&action=pay";
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.register_card_response_server_error), addCard(unknown));
  }

  @Test
  public void paymentLoaderAnswersAMethodItDoesNotSendAndARefusalWithItsStatus() {
    Bundle credentials = new Bundle();
    credentials.putString("no.dalletro.mobileticket.extras.userName", EMAIL);
    credentials.putString("no.dalletro.mobileticket.extras.userPwd", DigestUtils.sha1Hex(PASSWORD));
    // PUT has no branch of its own: nothing is sent and the answer is empty
    assertEquals(0, new RestLoader(RuntimeEnvironment.getApplication(), HttpMethod.PUT, Uri.parse(ApiUrls.cardJsonUrl), credentials)
        .fetchResponse().statusCode);
    // a callback the payment stand-in never opened: the server's status and its text
    String unknown = System.getProperty("mobileticket.baseUrl") + "api/card/callback/format/json/p/android/v/1/?order=0&action=pay";
    // For a GET the server refuses, the response keeps the HTTP status, and target holds the
    // status text instead of a body.
    RestResponse refused = new RestLoader(RuntimeEnvironment.getApplication(), HttpMethod.GET, Uri.parse(unknown), credentials).fetchResponse();
    assertEquals(404, refused.statusCode);
    assertEquals("Not Found", refused.target);
  }

  @Test
  public void paymentPageAnswersAPlainHttpResourceWithTheNotImplementedAlert() throws Exception {
    Activity_UserProfile a = profile();
    edit(a);
    a.findViewById(R.id.button_add_card).performClick();
    Activity_Payment_Payex p = Robolectric.buildActivity(Activity_Payment_Payex.class,
        shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
    WebView web = (WebView) p.findViewById(R.id.webview);
    // A plain http resource requested by the payment page is answered with an alert script naming
    // the support e-mail, not loaded from the network.
    WebResourceResponse answer = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "http://127.0.0.1/page.js");
    assertEquals("alert('!NOT IMPLEMENTED! Contact: " + p.getString(R.string.support_email) + "')",
        new String(answer.getData().readAllBytes(), StandardCharsets.UTF_8));
  }

  @Test
  public void showsTheDiscountAndEurobonusRowsOfThePaymentsInUse() {
    Activity_UserProfile a = profile();
    // For this user both the discount-code row and the Eurobonus row are shown.
    assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_DiscountCode).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.LinearLayout_EurobonusCode).getVisibility());
  }

  @Test
  public void deleteDialogsOutliveARotation() {
    // A paid card makes the card row and its delete button available. The delete_card dialog is
    // opened, the activity recreated, and the dialog confirmed on the new instance, which still
    // removes the card on the server.
    TicketingServer.markCardPaid(EMAIL);
    ActivityController<Activity_UserProfile> c = Robolectric.buildActivity(Activity_UserProfile.class).setup();
    Host.await(() -> !text(c.get(), R.id.EditText_Card).isEmpty());
    edit(c.get());
    c.get().findViewById(R.id.button_delete_card).performClick();
    dialog(c.get(), "delete_card");
    c.recreate();
    confirm(c.get(), "delete_card");
    Host.await(() -> serverUser().optString("card_number").isEmpty());

    edit(c.get());
    c.get().findViewById(R.id.button_delete_discount_code).performClick();
    dialog(c.get(), "delete_discount_code");
    c.recreate();
    // The discount-code delete dialog also survives recreation, and confirming it goes on to the
    // PIN dialog instead of deleting at once.
    confirm(c.get(), "delete_discount_code");
    dialog(c.get(), "confirm_pin_form");
  }

  @Test
  public void deletesTheCard() {
    TicketingServer.markCardPaid(EMAIL);
    Activity_UserProfile a = profile();
    Host.await(() -> !text(a, R.id.EditText_Card).isEmpty());
    edit(a);
    a.findViewById(R.id.button_delete_card).performClick();
    // Removing the card needs only the confirm dialog: the card field empties and the server's
    // card_number becomes "".
    confirm(a, "delete_card");
    Host.await(() -> text(a, R.id.EditText_Card).isEmpty());
    assertEquals("", serverUser().optString("card_number"));
  }
}
