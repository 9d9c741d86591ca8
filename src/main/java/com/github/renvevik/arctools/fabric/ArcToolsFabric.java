/*
 * Fabric client entry point that delegates client startup to the shared ArcToolsClient
 * initializer.
 */
package com.github.renvevik.arctools.fabric;

import com.github.renvevik.arctools.ArcToolsClient;

import net.fabricmc.api.ClientModInitializer;

public final class ArcToolsFabric implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ArcToolsClient.init();
    }
}
