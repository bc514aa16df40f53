// Stand-in for Minecraft's Attributes (the real one cannot be had here): only what the itemrarity mod and the example host use.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

import java.util.List;

/** The attributes the mod touches, with a player's vanilla base values. */
public final class Attributes {
    public static final Holder<Attribute> ARMOR = Holder.direct(new Attribute("armor", 0.0));
    public static final Holder<Attribute> ARMOR_TOUGHNESS = Holder.direct(new Attribute("armor_toughness", 0.0));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attack_damage", 1.0));
    public static final Holder<Attribute> ATTACK_SPEED = Holder.direct(new Attribute("attack_speed", 4.0));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(new Attribute("knockback_resistance", 0.0));
    public static final Holder<Attribute> LUCK = Holder.direct(new Attribute("luck", 0.0));
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health", 20.0));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("movement_speed", 0.1));
    public static final List<Holder<Attribute>> ALL = List.of(ARMOR, ARMOR_TOUGHNESS, ATTACK_DAMAGE, ATTACK_SPEED,
            KNOCKBACK_RESISTANCE, LUCK, MAX_HEALTH, MOVEMENT_SPEED);

    private Attributes() {
    }
}
