// Example host for the itemrarity mod: does NeoForge's loading part on the Minecraft/NeoForge stand-in, and no more.
package example;

import com.torrovex.ItemRarityMod;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

/**
 * Starts a single-player game (integrated server and client) with the mod loaded, the way
 * NeoForge loads it; then main runs each line of standard input as a server-console command.
 */
public final class ExampleHost {
    private ExampleHost() {
    }

    public static MinecraftServer start(Path gameDir) {
        Bootstrap.bootStrap();
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.setDist(Dist.CLIENT);
        ModList.setLoadedMods(Set.of("minecraft", "neoforge", ItemRarityMod.MOD_ID));
        // Each start puts in a fresh game bus, dropping earlier listeners; NeoForge's bus is one
        // final field for the whole process.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        new ItemRarityMod(modBus, container);
        // All configs load here, before setup, from the config folder whatever their type;
        // NeoForge loads server configs per world at server start.
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());

        MinecraftServer server = new MinecraftServer();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommandDispatcher()));
        new Minecraft(480, 270);
        return server;
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "run"));
        CommandSourceStack console = server.createCommandSourceStack();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                server.runCommand(console, line.trim());
            }
        }
    }
}
