// Stand-in for Minecraft's Items (see README): the vanilla light items and a stick.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers only these sixteen items, each a bare Item with no settings, whereas the game's Items
 * holds every vanilla item with its own properties.
 */
public final class Items {
    public static final Item TORCH = register("torch");
    public static final Item SOUL_TORCH = register("soul_torch");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item LANTERN = register("lantern");
    public static final Item SOUL_LANTERN = register("soul_lantern");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item SEA_LANTERN = register("sea_lantern");
    public static final Item JACK_O_LANTERN = register("jack_o_lantern");
    public static final Item SHROOMLIGHT = register("shroomlight");
    public static final Item LAVA_BUCKET = register("lava_bucket");
    public static final Item END_ROD = register("end_rod");
    public static final Item GLOW_BERRIES = register("glow_berries");
    public static final Item CAMPFIRE = register("campfire");
    public static final Item SOUL_CAMPFIRE = register("soul_campfire");
    public static final Item BEACON = register("beacon");
    public static final Item STICK = register("stick");

    private Items() {}

    private static Item register(String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item());
    }
}
