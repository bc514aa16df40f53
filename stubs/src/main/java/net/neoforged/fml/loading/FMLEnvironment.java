// Stand-in for NeoForge's FMLEnvironment (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }

    public static Dist getDist() {
        return dist;
    }

    /** Set by the loader for the physical side it runs on. */
    public static void setDist(Dist physicalSide) {
        dist = physicalSide;
    }
}
