package com.ralletix.core;

/**
 * A reason work on a router is done under, such as a connection interest (the work holds the
 * router's connection while an interest is registered) or a configuration type that restricts a
 * comparison. Rules are told apart by identity; several together form a {@link ConflictRuleSet}.
 */
public interface ConflictRule {
}
