// Stand-in for NeoForge's ContainerScreenEvent (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.bus.api.Event;

public abstract class ContainerScreenEvent extends Event {
    private final AbstractContainerScreen<?> containerScreen;

    protected ContainerScreenEvent(AbstractContainerScreen<?> containerScreen) {
        this.containerScreen = containerScreen;
    }

    public AbstractContainerScreen<?> getContainerScreen() {
        return containerScreen;
    }

    public abstract static class Render extends ContainerScreenEvent {
        private final GuiGraphics guiGraphics;

        protected Render(AbstractContainerScreen<?> containerScreen, GuiGraphics guiGraphics) {
            super(containerScreen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        /** Drawn in the container's own coordinates, after its slots. */
        public static class Foreground extends Render {
            public Foreground(AbstractContainerScreen<?> containerScreen, GuiGraphics guiGraphics) {
                super(containerScreen, guiGraphics);
            }
        }
    }
}
