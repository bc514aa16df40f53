// Stand-in for Brigadier's CommandNode (the real one cannot be had here): only what the itemrarity mod and the example host use.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal node: its word, children, command, requirement and redirect target. */
public class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    public CommandNode(String name, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * A child with the same name replaces the old one; Brigadier merges them.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }
}
