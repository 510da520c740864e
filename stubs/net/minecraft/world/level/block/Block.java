// Stand-in for Minecraft's Block (see README): a block kind and its one state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block(boolean solid, boolean replaceable, boolean liquid) {
        this.defaultState = new BlockState(this, solid, replaceable, liquid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }
}
