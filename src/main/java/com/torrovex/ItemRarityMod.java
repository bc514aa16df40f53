/*
 * Entry point that NeoForge constructs through the @Mod annotation. The constructor sets the
 * shared static instance, attaches common setup, client setup and network payload registration to
 * the mod event bus, registers the common TOML config, and loads the JSON rarity files from the
 * config directory right away. Common setup then initializes RarityManager and puts the command
 * class and gameplay handlers on the game event bus. Client setup adds only the display handlers,
 * so a dedicated server never creates them.
 */
package com.torrovex;

import com.torrovex.command.RarityCommands;
import com.torrovex.config.RarityConfig;
import com.torrovex.handler.AttributeHandler;
import com.torrovex.handler.HotbarNameHandler;
import com.torrovex.handler.InventoryHandler;
import com.torrovex.handler.ItemBorderHandler;
import com.torrovex.handler.ItemNameHandler;
import com.torrovex.handler.ItemTooltipHandler;
import com.torrovex.handler.PlayerJoinHandler;
import com.torrovex.handler.ToolBonusHandler;
import com.torrovex.network.NetworkHandler;
import com.torrovex.rarity.RarityManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(ItemRarityMod.MOD_ID)
public class ItemRarityMod {
    public static final String MOD_ID = "itemrarity";
    public static final String MOD_NAME = "sols_itemrarity";
    public static final String VERSION = "1.71";
    public static final Logger LOGGER = LogManager.getLogger(MOD_NAME);
    
    /**
     * Assigned once in the constructor and stays null until NeoForge builds the mod.
     */
    private static ItemRarityMod instance;
    
    public ItemRarityMod(IEventBus modEventBus, ModContainer modContainer) {
        instance = this;
        
        // Register setup methods and network payloads
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::clientSetup);
        // Payload registration goes through the mod bus, so this listener has to be attached
        // during construction, before that registration event fires.
        modEventBus.addListener(NetworkHandler::register);
        
        // Register config
        modContainer.registerConfig(ModConfig.Type.COMMON, RarityConfig.COMMON_SPEC, "solsitemrarity-common.toml");
        
        // Load JSON rarity config files on startup (initial load)
        RarityConfig.loadJsonConfigs(FMLPaths.CONFIGDIR.get());
        
        LOGGER.info("{} v{} by modauthor - Loading...", MOD_NAME, VERSION);
    }
    
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("{} - Common Setup", MOD_NAME);
        // Runs before the handlers are registered and before the count is logged, so the logged
        // number reflects the assignments just initialized.
        RarityManager.init();
        // The class object is registered rather than an instance, so only its static
        // @SubscribeEvent methods are subscribed.
        NeoForge.EVENT_BUS.register(RarityCommands.class);
        NeoForge.EVENT_BUS.register(new AttributeHandler());
        NeoForge.EVENT_BUS.register(new ToolBonusHandler());
        NeoForge.EVENT_BUS.register(new InventoryHandler());
        NeoForge.EVENT_BUS.register(new PlayerJoinHandler());
        LOGGER.info("{} - Loaded {} item rarity assignments", MOD_NAME, RarityManager.getAssignmentCount());
    }
    
    /**
     * Only fires on the physical client, which keeps the tooltip, name, border and hotbar handlers
     * off dedicated servers.
     */
    private void clientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("{} - Client Setup", MOD_NAME);
        NeoForge.EVENT_BUS.register(new ItemTooltipHandler());
        NeoForge.EVENT_BUS.register(new ItemNameHandler());
        NeoForge.EVENT_BUS.register(new ItemBorderHandler());
        NeoForge.EVENT_BUS.register(new HotbarNameHandler());
    }
    
    /**
     * Returns null if called before NeoForge has constructed the mod.
     */
    public static ItemRarityMod getInstance() {
        return instance;
    }
}
