// Stand-in for NeoForge's RenderTooltipEvent (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import java.util.List;

public abstract class RenderTooltipEvent extends Event {
    private final ItemStack itemStack;
    private final int x;
    private final int y;
    private final Font font;
    private final List<ClientTooltipComponent> components;

    protected RenderTooltipEvent(ItemStack itemStack, int x, int y, Font font,
            List<ClientTooltipComponent> components) {
        this.itemStack = itemStack;
        this.x = x;
        this.y = y;
        this.font = font;
        this.components = components;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Font getFont() {
        return font;
    }

    public List<ClientTooltipComponent> getComponents() {
        return components;
    }

    /**
     * Position and font are fixed here, while NeoForge's Pre event lets listeners change x, y and
     * font.
     */
    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        public Pre(ItemStack itemStack, int x, int y, Font font, List<ClientTooltipComponent> components) {
            super(itemStack, x, y, font, components);
        }
    }

    /** Lets listeners choose the tooltip's background texture; null keeps the vanilla one. */
    public static class Texture extends RenderTooltipEvent {
        private Identifier texture;

        public Texture(ItemStack itemStack, int x, int y, Font font, List<ClientTooltipComponent> components) {
            super(itemStack, x, y, font, components);
        }

        public Identifier getTexture() {
            return texture;
        }

        public void setTexture(Identifier texture) {
            this.texture = texture;
        }
    }
}
