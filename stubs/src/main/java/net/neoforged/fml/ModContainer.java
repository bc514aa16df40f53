// Stand-in for NeoForge's ModContainer (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.util.ArrayList;
import java.util.List;

public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        // The type is ignored here, unlike NeoForge.
        configs.add(new ModConfig(spec, fileName));
    }

    /** The configs the mod registered; the loader reads each file from the config directory. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
