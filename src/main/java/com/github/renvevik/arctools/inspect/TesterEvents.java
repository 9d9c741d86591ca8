/*
 * Holds empty marker classes named for client start, tick and stopping events.
 */
package com.github.renvevik.arctools.inspect;

public final class TesterEvents {
    private TesterEvents() {}
    public static final class ClientStarted {}
    public static final class ClientTick {}
    public static final class ClientStopping {}
}
