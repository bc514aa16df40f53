// Stand-in for NeoForge's NeoForge (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /**
     * The game bus. It is not final here only so the example host can give every start a fresh
     * bus, as a new game process would have.
     */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
