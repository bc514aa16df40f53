// Stand-in for NeoForge's Dist (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
