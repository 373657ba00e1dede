package com.ralletix.core;

/**
 * The routers a router session knows of (e.g. the routers reached through it), kept with the
 * session; an edit input copied with another session's registry resolves routers through that
 * one. Device editors supply it.
 */
public interface RouterRegistry {
}
