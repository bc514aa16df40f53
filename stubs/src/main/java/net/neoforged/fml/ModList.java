// Stand-in for NeoForge's ModList (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.fml;

import java.util.Set;

public class ModList {
    private static ModList instance = new ModList(Set.of());

    private final Set<String> modIds;

    private ModList(Set<String> modIds) {
        this.modIds = modIds;
    }

    public static ModList get() {
        return instance;
    }

    /** Set by the loader once it knows which mods it loads. */
    public static void setLoadedMods(Set<String> modIds) {
        instance = new ModList(Set.copyOf(modIds));
    }

    public boolean isLoaded(String modId) {
        return modIds.contains(modId);
    }
}
