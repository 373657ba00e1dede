package com.ralletix.ui;

/**
 * The pending protected edits job of a {@link ConfigurationEditor}. The editor only keeps a
 * reference to it (guarded by its menu contribution lock); nothing schedules one yet.
 */
class ProtectedEditsCatchupJob {
}
