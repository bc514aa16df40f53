// Stand-in for Minecraft's ListTag (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    private final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        return tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        // A negative index throws here; the game returns an empty tag.
        return index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : tags) {
            copy.tags.add(tag.copy());
        }
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListTag list && list.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }
}
