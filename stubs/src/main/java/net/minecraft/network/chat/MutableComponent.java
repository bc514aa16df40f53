// Stand-in for Minecraft's MutableComponent (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text);
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    /**
     * Returns the plain text here, whereas Minecraft's MutableComponent.toString gives a debug
     * form with contents, style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
