// Stand-in for Brigadier's CommandDispatcher (the real one cannot be had here): only what the itemrarity mod and the example host use.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    /**
     * Walks the literal words from the root, following redirects and checking each node's
     * requirement, then runs the command of the last node.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        // Only literal words split on whitespace are matched; Brigadier also parses typed
        // arguments.
        for (String word : input.trim().split("\\s+")) {
            CommandNode<S> parent = node.getRedirect() != null ? node.getRedirect() : node;
            CommandNode<S> child = parent.getChild(word);
            if (child == null || !child.canUse(source)) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
            node = child;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }
}
