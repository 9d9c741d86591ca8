/*
 * Forge mod entry point whose constructor starts client setup only on the client distribution.
 */
package com.github.renvevik.arctools.forge;

import com.github.renvevik.arctools.ArcToolsClient;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod("arctools")
public final class ArcToolsForge {
    public ArcToolsForge() {
        // On a dedicated server this check fails, so ArcToolsClient.init is never called there.
        if (FMLEnvironment.dist == Dist.CLIENT) ArcToolsClient.init();
    }
}
