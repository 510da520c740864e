// Stand-in for Minecraft's Blocks (see README): the blocks the mod and its example meet.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    // Arguments: solid, replaceable, liquid
    public static final Block AIR = register("air", new Block(false, true, false));
    public static final Block STONE = register("stone", new Block(true, false, false));
    public static final Block WATER = register("water", new Block(false, true, true));
    public static final Block LAVA = register("lava", new Block(false, true, true));
    /**
     * Unlike the game's light block, this one has no light level and gives off no light.
     */
    public static final Block LIGHT = register("light", new Block(false, true, false));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock());

    private Blocks() {}

    private static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
