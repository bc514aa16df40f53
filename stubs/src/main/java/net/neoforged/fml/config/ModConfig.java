// Stand-in for NeoForge's ModConfig (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(ModConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getFileName() {
        return fileName;
    }

    public enum Type {
        /**
         * NeoForge also has CLIENT and SERVER types.
         */
        COMMON
    }
}
