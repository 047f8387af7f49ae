/*
 * An empty final class with no fields, methods or declared constructors.
 */
package com.astuetz.viewpager.extensions;

public final class g {
}
