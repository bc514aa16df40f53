// Stand-in for Minecraft's AttributeModifier (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE,
        ADD_MULTIPLIED_BASE
    }
}
