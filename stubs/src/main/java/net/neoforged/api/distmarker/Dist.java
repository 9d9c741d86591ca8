// Stand-in for the NeoForge loader API (not served by Maven Central): physical side the game runs on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
