// Stand-in for NeoForge's ScreenEvent (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.bus.api.Event;

public abstract class ScreenEvent extends Event {
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;

        protected Render(GuiGraphics guiGraphics) {
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public static class Post extends Render {
            public Post(GuiGraphics guiGraphics) {
                super(guiGraphics);
            }
        }
    }
}
