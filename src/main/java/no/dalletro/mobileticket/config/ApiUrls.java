/*
 * Builds the backend endpoint strings once, when the class loads, by appending paths to the base
 * URL from AppConfig. Most resources get a base path plus a JSON variant ending in
 * format/json/p/android/v/1/.
 */
package no.dalletro.mobileticket.config;

/**
 * This class contains paths to backend resources (JSON-based)
 */
public class ApiUrls {	

	
	/**
	 * Taken from AppConfig; it ends in an id= parameter with no value.
	 */
	public static final String  playStoreUrl = AppConfig.getPlayStoreUrl();
			
	/**
	 * Base URLs
	 */
	public static final String baseUrl = AppConfig.getDefaultBaseUrl();
	/**
	 * Both base fields hold the same value, since AppConfig.getBaseUrl delegates to
	 * getDefaultBaseUrl, which reads the mobileticket.baseUrl system property. The property must
	 * be set before this class loads to take effect.
	 */
	public static final String defaultBaseUrl = AppConfig.getBaseUrl();

	/**
	 * API URLs
	 */
	public static final String apiUrl = baseUrl + "api/";
	/**
	 * Static fields are initialised in text order, so each field must stay below the fields it is
	 * built from; moved above them, it would read null and begin with the text "null".
	 */
	public static final String siteApiUrl = defaultBaseUrl + "api/";
	public static final String registerUrl = baseUrl + "portal/register/";
	public static final String mapUrl = baseUrl + "map/";
	public static final String phoneUrl = mapUrl + "phone/";

	/**
	 * User URLs
	 */
	public static final String userUrl = apiUrl + "user/";
	public static final String userJsonUrl = userUrl + "format/json/p/android/v/1/"; 

	/**
	 * Log URLs
	 */
	public static final String logUrl = siteApiUrl + "log/";
	public static final String logJsonUrl = logUrl + "format/json/p/android/v/1/"; 
	
	
	/**
	 * Card URLs
	 */
	public static final String cardUrl = apiUrl + "card/";
	public static final String cardJsonUrl = cardUrl + "format/json/p/android/v/1/";

	/**
	 * Product URLs
	 */
	public static final String productUrl = apiUrl + "product/";
	 public static final String productJsonUrl = productUrl +
	 "format/json/p/android/v/1/";


	/**
	 * Bus stop URLs
	 */
	public static final String busStopUrl = apiUrl + "bus_stop/";
	public static final String busStopJsonUrl = busStopUrl
			 + "format/json/p/android/v/1/";


	/**
	 * Route URLs
	 */
	public static final String routeUrl = apiUrl + "bus_stop/route/";

	/**
	 * Zone URLs
	 */
	public static final String zoneUrl = apiUrl + "zone/";
	public static final String zoneJsonUrl = zoneUrl + "format/json/p/android/v/1/";


	/**
	 * Fee URLs
	 */
	public static final String feeUrl = apiUrl + "fee/";
	public static final String feeJsonUrl = feeUrl	+ "format/json/p/android/v/1/";

	/**
	 * County URLs
	 */
	public static final String countyUrl = apiUrl + "county/";
	public static final String countyJsonUrl = countyUrl + "format/json/p/android/v/1/";

	/**
	 * Ticket URLs
	 */
	public static final String ticketUrl = apiUrl + "ticket/";
	public static final String ticketJsonUrl = ticketUrl + "format/json/p/android/v/1/";
	/**
	 * Ends in id/, so an id appended to it forms the full path; for example, 42 gives
	 * ticket/format/json/p/android/v/1/id/42 after the API base.
	 */
	public static final String ticketIdUrl = ticketUrl
			+ "format/json/p/android/v/1/" + "id/"; 

	/**
	 * Line URLs
	 */
	public static final String lineUrl = apiUrl + "line/";
	public static final String lineJsonUrl = lineUrl + "format/json/p/android/v/1/";

	public static final String[] ticketStatusLabels = new String[] {
		"NETS TICKET UNPAYED" };
	
}
