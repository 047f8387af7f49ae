/*
 * Declares an empty configuration class with no members.
 */
package no.dalletro.mobileticket.config;

public class EmptyConfig {

}
