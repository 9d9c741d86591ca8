// Stand-in for the Forge loader API (not served by Maven Central): physical side the game runs on.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
