// Stand-in for the Fabric loader API (not served by Maven Central): client entrypoint named in fabric.mod.json.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
