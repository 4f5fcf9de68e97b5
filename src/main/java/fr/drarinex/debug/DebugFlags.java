/*
 * Holds one global debug switch; parsing the literal text true makes it always true.
 */
package fr.drarinex.debug;

/**
 * Central place for debug on/off.
 */
public final class DebugFlags {
    public static final boolean enabled =
            Boolean.parseBoolean("true");
}
