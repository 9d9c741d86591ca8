/*
 * Client-only NeoForge entry point. On the client setup event it queues ArcToolsClient.init as
 * enqueued work, so initialization runs on the main thread rather than during parallel mod setup.
 */
package com.github.renvevik.arctools.neoforge;

import com.github.renvevik.arctools.ArcToolsClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod(value = "arctools", dist = Dist.CLIENT)
public final class ArcToolsNeoForge {
    public ArcToolsNeoForge(IEventBus modBus) {
        modBus.addListener((FMLClientSetupEvent event) -> event.enqueueWork(ArcToolsClient::init));
    }
}
