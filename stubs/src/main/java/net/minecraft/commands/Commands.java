// Stand-in for Minecraft's Commands (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.server.permissions.PermissionCheck;

import java.util.function.Predicate;

public class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static Predicate<CommandSourceStack> hasPermission(PermissionCheck check) {
        return source -> check.check(source.getPermissionLevel());
    }
}
