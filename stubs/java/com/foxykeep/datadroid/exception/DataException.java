/*
 * Stand-in for DataDroid's DataException (no served package): the answer could not be read;
 * handed to RequestListener.onRequestDataError.
 */
package com.foxykeep.datadroid.exception;

public class DataException extends RuntimeException {
}
