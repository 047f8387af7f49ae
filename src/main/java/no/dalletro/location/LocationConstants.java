/*
 * Holds shared names and numbers for location handling: accuracy limits, update intervals, the
 * preferences file name and keys, intent extra keys and broadcast actions. The fields are public
 * static but not final, so any caller can reassign them. Derived values are computed once, at
 * class load.
 */
package no.dalletro.location;

public class LocationConstants {

  public static String statusOk = "OK";

  public static int maxAccuracyMeters = 150;
  /**
   * 150 / 2 gives 75 at class load; reassigning maxAccuracyMeters later does not change it.
   */
  public static int halfMaxAccuracyMeters = maxAccuracyMeters / 2;

  /**
   * 1000 * 60 * 15 is computed as an int, 900,000, then widened to long; the one-minute value is
   * 60,000.
   */
  public static long updateIntervalMillis = 1000 * 60 * 15; // 15 minutter
  public static long minIntervalMillis = 1000 * 60 * 1; // 1 minutt

  public static boolean followLocationChanges = false;

  public static long listUpdateIntervalMillis = 1000 * 60 * 15; // 15 minutter
  public static String sharedPreferenceFileKey = "SHARED_PREFERENCE_FILE";
  public static String followLocationChangesKey = "SP_KEY_FOLLOW_LOCATION_CHANGES";
  public static String lastListUpdateTimeKey = "SP_KEY_LAST_LIST_UPDATE_TIME";
  public static String lastListUpdateLatKey = "SP_KEY_LAST_LIST_UPDATE_LAT";
  public static String lastLocationUpdateLngKey = "SP_KEY_LAST_LOCATION_UPDATE_LNG";
  public static String lastLocationUpdateAddressKey = "SP_KEY_LAST_LOCATION_UPDATE_ADDRESS";

  public static String lastActivationIdKey = "SP_KEY_LAST_ACTIVATION_ID";
  public static String lastActivationTimestampKey = "SP_KEY_LAST_ACTIVATION_TIMESTAMP";
  public static String runOnceKey = "SP_KEY_RUN_ONCE";

  public static String ticketsOfflineKey = "SP_KEY_TICKETS_OFFLINE";

  public static String isConnectedKey = "SP_KEY_IS_CONNECTED";

  /**
   * referenceKey and referenceExtraKey hold the same string, as do idKey and idExtraKey, so either
   * name reaches the same entry.
   */
  public static String referenceKey = "reference";
  public static String idKey = "id";

  public static String locationExtraKey = "location";
  public static String timeStampExtraKey = "time_stamp";
  public static String inBackgroundExtraKey = "EXTRA_KEY_IN_BACKGROUND";
  public static String referenceExtraKey = "reference";
  public static String idExtraKey = "id";

  public static String newActivationAction = "no.dalletro.location.NEW_ACTIVATION_ACTION";
  public static String retryQueuedActivationsAction = "no.dalletro.location.retry_queued_activations";
  public static String providerDisabledAction = "no.dalletro.location.active_location_update_provider_disabled";

  public static String constructedProviderKey = "CONSTRUCTED_LOCATION_PROVIDER";
}
