package com.ralletix.core;

/**
 * A match of the core's search index.
 */
public interface CoreMatch extends SearchMatch {
}
