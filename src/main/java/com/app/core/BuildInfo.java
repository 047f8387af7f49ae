package com.app.core;

/**
 * The SDK's own version, sent with every session batch as sdk_version.
 */
public class BuildInfo {
    public static String version = "1.0";
}
