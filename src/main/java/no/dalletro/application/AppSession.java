/*
 * Holds one lazily created, process-wide object carrying the user, connection state, key store,
 * token and cached service data. Callers such as RequestExtrasStore write its public fields
 * directly.
 */
package no.dalletro.application;

import java.security.KeyStore;
import java.util.ArrayList;

import no.dalletro.mobileticket.data.model.User;
import no.dalletro.mobileticket.data.model.ZoneIdContainer;

public class AppSession {

  private static AppSession instance = null;

  // user data .............................................................
  public User user;

  // session state info...................................................
  public boolean connected = false;
  public KeyStore keyStore = null;

  // service items................
  public String token = "";

  public ArrayList feeList;
  public ZoneIdContainer zoneIdContainer;

  // methods..............................................................
  private AppSession() {
  }

  public static AppSession getInstance() {

    if (instance == null) {
      instance = new AppSession();
    }

    return instance;
  }

  /**
   * The next getInstance starts from default field values; references taken earlier still point to
   * the old object.
   */
  public static void clearInstance() {
    instance = null;
  }
}
