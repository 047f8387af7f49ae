package no.dalletro.mobileticket.config;

/**
 * Enum class which specifies which payment providers are available
 */
public enum PaymentProvider {
	DIBS, NETS, PAYEX
}
