// Stand-in for Minecraft's BlockState (see README).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;
    private final boolean solid;
    private final boolean replaceable;
    private final boolean liquid;

    public BlockState(Block block, boolean solid, boolean replaceable, boolean liquid) {
        this.block = block;
        this.solid = solid;
        this.replaceable = replaceable;
        this.liquid = liquid;
    }

    public Block getBlock() { return block; }
    /**
     * True only for AIR; the game also counts cave and void air.
     */
    public boolean isAir() { return block == Blocks.AIR; }
    public boolean isSolid() { return solid; }
    public boolean canBeReplaced() { return replaceable; }
    public boolean liquid() { return liquid; }
}
