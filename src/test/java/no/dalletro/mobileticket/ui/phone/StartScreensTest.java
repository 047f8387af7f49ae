/*
 * Robolectric tests cover the splash screen, the start pager's about, register and log-in pages,
 * password reset, log-out and the update dialog against TicketingServer, which is started once per
 * class. Tests that open Activity_Main keep its controller in opened, so that restore() can finish
 * it before the server is reset after each test. start() builds Activity_Start and jumps the pager
 * to a page, shows() searches a view tree for an exact text, and dialogArgs() reads a tagged
 * dialog fragment's arguments. Credentials are saved as the SHA-1 hex of the password, the same
 * form the log-in test finds stored.
 */
package no.dalletro.mobileticket.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;


import java.time.Duration;

import no.dalletro.mobileticket.config.UserPreferences;
import no.dalletro.mobileticket.konkurrenten.R;
import no.dalletro.testing.Host;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.TicketingServer;

/** Launch, about and terms, register, log in, password reset, log out and the update dialog, against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

  // a user in the stand-in's data files
  static final String EMAIL = "test@example.com";
  static final String PASSWORD = "secret";
  /**
   * Set only by tests that open Activity_Main; null otherwise, and restore() skips it then.
   */
  ActivityController<Activity_Main> opened;

  @BeforeClass
  public static void servers() {
    TicketingServer.start();
  }

  @Before
  public void phone() throws Exception {
    // Each test starts on a freshly prepared phone.
    Host.phone(RuntimeEnvironment.getApplication());
  }

  @After
  public void restore() {
    // Main is finished before the reset so that nothing it started is still running against the
    // server.
    if (opened != null) {
      Host.finish(opened);
    }
    TicketingServer.reset();
  }

  private static Activity_Start start(int page) {
    Activity_Start a = Robolectric.buildActivity(Activity_Start.class).setup().get();
    ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(page, false);
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  private static void type(View root, int id, String text) {
    ((TextView) root.findViewById(id)).setText(text);
  }

  private static Bundle dialogArgs(FragmentActivity a, String tag) {
    Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
    // Returns null both while the dialog is not yet shown and when it has no arguments, so callers
    // poll with Host.await until it is non-null.
    return f == null ? null : f.getArguments();
  }

  /**
   * Depth-first over the tree. Only a TextView whose whole text equals the given string counts,
   * and for a view that is not a ViewGroup the loop ends at once.
   */
  private static boolean shows(View v, String text) {
    if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
      return true;
    }
    for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
      if (shows(((ViewGroup) v).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  private static Activity_Splash launch() {
    Activity_Splash splash = Robolectric.buildActivity(Activity_Splash.class).setup().get();
    // the progress dialog shows its title from the start, then the timer's
    View dialog = splash.progressDialog.getWindow().getDecorView();
    // Either title is accepted, because the timer may already have replaced the first title by the
    // time the dialog is read.
    assertTrue(shows(dialog, splash.getString(R.string.init_security)) || shows(dialog, splash.getString(R.string.ready)));
    // the splash timer ticks on the clock: let it run while the key pair is made
    Host.await(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return splash.isFinishing();
    });
    return splash;
  }

  @Test
  public void launchOpensStart() {
    // With no saved log-in, the splash goes on to Activity_Start.
    Intent next = shadowOf(launch()).getNextStartedActivity();
    assertEquals(Activity_Start.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void launchWithRememberedLoginOpensMain() {
    UserPreferences prefs = new UserPreferences(RuntimeEnvironment.getApplication());
    // Saved credentials with remember-me on make the splash open Main directly, tagged with
    // activity_name "Activity_Splash".
    prefs.saveCredentials(DigestUtils.sha1Hex(PASSWORD), EMAIL, EMAIL);
    prefs.setRememberMe(true);
    Intent next = shadowOf(launch()).getNextStartedActivity();
    assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
    assertEquals("Activity_Splash", next.getStringExtra("activity_name"));
  }

  @Test
  public void readAboutAndTerms() {
    Activity_Start a = start(1);
    assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.about_text)));
    // The EULA button sits in the register fragment. The started intent is then used to build
    // Activity_Terms, which must show the terms text.
    a.registerFragment.getView().findViewById(R.id.button_see_eula).performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(Activity_Terms.class.getName(), next.getComponent().getClassName());
    Activity_Terms terms = Robolectric.buildActivity(Activity_Terms.class, next).setup().get();
    assertTrue(shows(terms.getWindow().getDecorView(), terms.getString(R.string.terms_text)));
  }

  private static Activity_Start register(String email) {
    Activity_Start a = start(1);
    View form = a.registerFragment.getView();
    // Only the e-mail and the terms checkbox are filled in before registering.
    type(form, R.id.editText_username, email);
    ((CheckBox) form.findViewById(R.id.checkBox_terms)).setChecked(true);
    form.findViewById(R.id.button_register).performClick();
    return a;
  }

  @Test
  public void registerNewEmailGoesOnToLogin() {
    Activity_Start a = register("new.user@example.no");
    ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
    // A new e-mail moves the pager on to the log-in page (2), toasts the success message, and
    // leaves the server with a mailed password for that address.
    Host.await(() -> pager.getCurrentItem() == 2);
    assertEquals(a.getString(R.string.registration_succesfull_msg), Host.toastText());
    assertNotNull(TicketingServer.mailedPassword("new.user@example.no"));
  }

  @Test
  public void registerTakenEmailShowsExistingUser() {
    Activity_Start a = register(EMAIL);
    // An e-mail the server already knows ends in errorDialog, whose message argument is the
    // user-exists text.
    Host.await(() -> dialogArgs(a, "errorDialog") != null);
    assertEquals(a.getString(R.string.dialog_error_user_exist_error_message),
        dialogArgs(a, "errorDialog").getString("message"));
  }

  private static Activity_Start logIn(String password) {
    Activity_Start a = start(2);
    View form = a.loginFragment.getView();
    type(form, R.id.editText_username, EMAIL);
    type(form, R.id.password, password);
    ((CheckBox) form.findViewById(R.id.checkBox_remember_login)).setChecked(true);
    form.findViewById(R.id.button_sign_in).performClick();
    return a;
  }

  @Test
  public void logInWithRememberMeOpensMain() {
    Activity_Start a = logIn(PASSWORD);
    Host.await(a::isFinishing);
    // the first screen started is Main: clearing the old log-in must not restart Start
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
    assertEquals("Activity_Start", next.getStringExtra("activity_name"));
    // After a successful log-in, preferences hold the e-mail, the SHA-1 hex of the password and
    // remember-me.
    UserPreferences prefs = new UserPreferences(a);
    assertEquals(EMAIL, prefs.getUsername());
    assertEquals(DigestUtils.sha1Hex(PASSWORD), prefs.getPassword());
    assertTrue(prefs.isRememberMeEnabled());
  }

  @Test
  public void wrongPasswordShowsItsError() {
    // A wrong password shows the authentication-error dialog, keeps the sign-in form visible,
    // stores no log-in and leaves Start running.
    Activity_Start a = logIn(PASSWORD + "x");
    Host.await(() -> dialogArgs(a, "errorDialog") != null);
    assertEquals(a.getString(R.string.dialog_error_title_authentication_error),
        dialogArgs(a, "errorDialog").getString("title"));
    assertEquals(a.getString(R.string.dialog_error_wrong_username_password),
        dialogArgs(a, "errorDialog").getString("message"));
    assertEquals(View.VISIBLE, a.loginFragment.getView().findViewById(R.id.sign_in_form).getVisibility());
    assertFalse(new UserPreferences(a).isLoggedIn());
    assertFalse(a.isFinishing());
  }

  @Test
  public void requestPasswordReset() {
    Activity_Start a = start(2);
    type(a.loginFragment.getView(), R.id.editText_username, EMAIL);
    a.loginFragment.getView().findViewById(R.id.button_forgotten_password).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("reset_password");
    // The reset dialog arrives filled with the e-mail typed on the log-in page. Confirming it
    // waits for the reset toast, after which the server must have mailed a password.
    assertEquals(EMAIL, ((TextView) dialog.getDialog().findViewById(R.id.editText_NewValue)).getText().toString());
    dialog.getDialog().findViewById(R.id.editText_NewValue).requestFocus();
    dialog.getDialog().findViewById(R.id.button_positive).performClick();
    Host.await(() -> a.getString(R.string.dialog_password_has_been_reset).equals(Host.toastText()));
    assertNotNull(TicketingServer.mailedPassword(EMAIL));
  }

  @Test
  public void logOutFromMenuReturnsToStart() {
    UserPreferences prefs = new UserPreferences(RuntimeEnvironment.getApplication());
    // Credentials are saved without remember-me, and Main is opened directly. Log-out must start
    // Start with FLAG_ACTIVITY_CLEAR_TASK, finish Main and leave no log-in stored.
    prefs.saveCredentials(DigestUtils.sha1Hex(PASSWORD), EMAIL, EMAIL);
    opened = Robolectric.buildActivity(Activity_Main.class).setup();
    Activity_Main main = opened.get();
    shadowOf(main).clickMenuItem(R.id.action_main_logout);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(Activity_Start.class.getName(), next.getComponent().getClassName());
    assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    assertTrue(main.isFinishing());
    assertFalse(new UserPreferences(main).isLoggedIn());
  }

  @Test
  public void productListForAVersionNoLongerServedOpensTheUpdateDialog() {
    new UserPreferences(RuntimeEnvironment.getApplication()).saveCredentials(DigestUtils.sha1Hex(PASSWORD), EMAIL, EMAIL);
    // After serveVersion("2"), Main's load leads to the updateApplication dialog. Its positive
    // button opens the Play Store details page for this package and finishes Main.
    TicketingServer.serveVersion("2");
    opened = Robolectric.buildActivity(Activity_Main.class).setup();
    Activity_Main a = opened.get();
    Host.await(() -> a.getSupportFragmentManager().findFragmentByTag("updateApplication") != null);
    DialogFragment update = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("updateApplication");
    ((AlertDialog) update.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(a).getNextStartedActivity();
    assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), store.getDataString());
    assertTrue(a.isFinishing());
  }
}
