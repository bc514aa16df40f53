// Stand-in for Minecraft's Minecraft (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

import java.util.ArrayList;
import java.util.List;

/**
 * The game client. It draws nothing of the vanilla game itself; it only posts the render events
 * the mod listens to, in the order the game posts them, onto the given GuiGraphics.
 */
public class Minecraft {
    private static Minecraft instance;

    public Player player;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    private final Window window;

    public Minecraft(int guiScaledWidth, int guiScaledHeight) {
        this.window = new Window(guiScaledWidth, guiScaledHeight);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** The in-game HUD: the hotbar layer, then the selected item name layer; a cancelled Pre skips its layer. */
    public void renderGui(GuiGraphics graphics) {
        // This ignores options.hideGui; the game skips these layers when the GUI is hidden.
        for (Identifier layer : List.of(VanillaGuiLayers.HOTBAR, VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            if (!NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(layer, graphics)).isCanceled()) {
                NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(layer, graphics));
            }
        }
    }

    /**
     * The open screen with the given stack's tooltip at the mouse, if any; returns the tooltip's
     * background texture as the listeners left it (null for the vanilla one).
     */
    public Identifier renderScreen(GuiGraphics graphics, ItemStack hovered, int mouseX, int mouseY) {
        if (screen instanceof AbstractContainerScreen<?> containerScreen) {
            NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(containerScreen, graphics));
        }
        Identifier texture = null;
        if (!hovered.isEmpty()) {
            List<ClientTooltipComponent> components = new ArrayList<>();
            for (Component line : hovered.getTooltipLines(player)) {
                components.add(ClientTooltipComponent.create(line));
            }
            // The offset matches the game's, but the game also clamps the tooltip to the screen
            // edges.
            int x = mouseX + 12;
            int y = mouseY - 12;
            if (!NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(hovered, x, y, font, components)).isCanceled()) {
                texture = NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Texture(hovered, x, y, font, components)).getTexture();
            }
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(graphics));
        return texture;
    }
}
