// Stand-in for Minecraft's ClientTooltipComponent (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public interface ClientTooltipComponent {
    int getWidth(Font font);

    int getHeight(Font font);

    /** One text line of a tooltip. */
    static ClientTooltipComponent create(Component text) {
        return new ClientTooltipComponent() {
            @Override
            public int getWidth(Font font) {
                return font.width(text.getString());
            }

            @Override
            public int getHeight(Font font) {
                return 10;
            }
        };
    }
}
