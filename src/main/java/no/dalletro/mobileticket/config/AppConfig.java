package no.dalletro.mobileticket.config;

public class AppConfig {

	
	/**
	 * 
	 * @return Gets the default payment provider.
	 */
	public static PaymentProvider getDefaultPaymentProvider() {
		return PaymentProvider.PAYEX;
	}

	/**
	 * 
	 * @return Is payment enabled?
	 */
	public static boolean isPaymentEnabled() {
		return true;
	}

	/**
	 * 
	 * @return Is debug mode enabled?
	 */
	public static boolean isDebugMode() {
		return false;
	}

	/**
	 * 
	 * @return Is offline mode enabled?
	 */
	public static boolean isOfflineMode() {
		return false;
	}

	/**
	 * 
	 * @return Get base URL
	 */
	public static String getBaseUrl() {
		return getDefaultBaseUrl();
	}

	/**
	 * 
	 * @return Get default base URL
	 */
	public static String getDefaultBaseUrl() {
			return System.getProperty("mobileticket.baseUrl", "https://ticketing.example/");
	
	}

	
	/**
	 * 
	 * @return Play store URL
	 */
	public static final String getPlayStoreUrl() {
		return "https://play.google.com/store/apps/details?id=";
	}

	/**
	 * 
	 * @return API key
	 */
	public static String getApiKey() {
		return "YOUR_API_KEY";
	}

	
	/**
	 * 
	 * @return Session token
	 */
	public static String getSessionToken() {
		return "";
	}

	/**
	 * 
	 * @return Route URL
	 */
	public static String getRouteUrl() {
		return System.getProperty("mobileticket.routeUrl", "http://busline.example/route.aspx");
	}

	/**
	 * List of product IDs 
	 */
	private static final Integer[] productIds = {6001};
			
	
	/**
	 * Get product IDs 
	 */
	public static final Integer[] getProductIds() {
		return productIds;
	}
	
	/**
	 * 
	 * @return true or false, depending on if card payment is disabled.
	 */
	public static final boolean isCardPaymentDisabled() {
		return false;
	}

	/**
	 * 
	 * @return true or false, depending on if SMS payment is disabled
	 */
	public static final boolean isSmsPaymentDisabled() {
		return false;
	}

	/**
	 * 
	 * @return true or false, depending on if receipt is enabled.
	 */
	public static final boolean isReceiptEnabled() {
		return true;
	}

	
	/**
	 * 
	 * @return true or false, depending on if login is required
	 */
	public static final boolean isLoginRequired() {
		return true;
	}
	
	/**
	 * 
	 * @return true or false, depending on if legacy mode is enabled.
	 */
	public static final boolean isLegacyMode() {
		return false;
	}

	/**
	 * 
	 * @return true or false, depending on if the search for ticket information is enabled.
	 */
	public static boolean isTicketSearchEnabled() {
		return true;
	}

}
