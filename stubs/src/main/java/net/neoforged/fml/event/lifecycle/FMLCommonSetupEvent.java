// Stand-in for NeoForge's FMLCommonSetupEvent (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
