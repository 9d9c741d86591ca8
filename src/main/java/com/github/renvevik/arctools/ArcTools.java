/*
 * Holds the mod identifier and a shared logger named after it; it cannot be instantiated.
 */
package com.github.renvevik.arctools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ArcTools {
    public static final String MOD_ID = "arctools";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private ArcTools() {
    }
}
