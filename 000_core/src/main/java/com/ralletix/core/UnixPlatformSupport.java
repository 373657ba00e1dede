package com.ralletix.core;

/**
 * The support of the Unix platform, registered in the {@link ProviderRegistry} under the key
 * "unix" that the Unix platform detector answers for Unix hosts.
 */
public class UnixPlatformSupport {
}
