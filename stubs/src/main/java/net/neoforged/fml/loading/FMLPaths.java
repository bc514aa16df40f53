// Stand-in for NeoForge's FMLPaths (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private Path path;

    public Path get() {
        return path;
    }

    /** The game directory and its config/ folder. */
    public static void loadAbsolutePaths(Path gameDir) {
        GAMEDIR.path = gameDir.toAbsolutePath().normalize();
        CONFIGDIR.path = GAMEDIR.path.resolve("config");
    }
}
