// Stand-in for Brigadier's CommandSyntaxException (the real one cannot be had here): only what the itemrarity mod and the example host use.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
