package no.dalletro.mobileticket.config;

public class PaymentResultParser {

		/**
		 * Maps a quoted payment status to a payment status code.
		 * 
		 * @param statusCode
		 * @return 20481 (OK), 20482 (NOT_OK), 20483 (CANCELED) or 20484 (unknown)
		 */
		public static int parsePaymentResult(final String statusCode) {
			return (statusCode.equalsIgnoreCase("\"OK\"") ? 20481
					: statusCode.equalsIgnoreCase("\"NOT_OK\"") ? 20482
					: statusCode.equalsIgnoreCase("\"CANCELED\"") ? 20483
					: 20484);
		}
}
