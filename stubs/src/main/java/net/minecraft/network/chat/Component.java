// Stand-in for Minecraft's Component (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The whole text: this component's own text followed by its siblings'. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
