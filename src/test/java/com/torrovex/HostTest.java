/*
 * Shared base for tests that boot the mod through ExampleHost inside a JUnit temporary game
 * directory. startWith runs the host twice, writes the caller's files between the two runs, and
 * returns only the second server. join builds a player at an operator level and adds it to that
 * server's player list.
 */
package com.torrovex;

import example.ExampleHost;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Starts the mod through the example host on a temporary game directory. */
abstract class HostTest {
    @TempDir
    Path gameDir;

    Path configFile(String name) {
        return gameDir.resolve("config/solsitemrarity").resolve(name);
    }

    /** A first start lays down the default files; the given ones replace them for a second start. */
    MinecraftServer startWith(String... namesAndContents) {
        ExampleHost.start(gameDir);
        // Arguments are read as name/content pairs. A .toml name lands in config and any other
        // name in config/solsitemrarity, so ("a.toml", x, "b.json", y) writes config/a.toml and
        // config/solsitemrarity/b.json; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndContents.length; i += 2) {
            write(namesAndContents[i].endsWith(".toml") ? gameDir.resolve("config").resolve(namesAndContents[i])
                    : configFile(namesAndContents[i]), namesAndContents[i + 1]);
        }
        return ExampleHost.start(gameDir);
    }

    ServerPlayer join(MinecraftServer server, String name, int operatorLevel) {
        ServerPlayer player = new ServerPlayer(server, name, operatorLevel);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    static void write(Path file, String content) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
