// Stand-in for Brigadier's CommandContext (the real one cannot be had here): only what the itemrarity mod and the example host use.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }
}
