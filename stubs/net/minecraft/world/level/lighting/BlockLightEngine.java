// Stand-in for Minecraft's BlockLightEngine (see README): declares the emission method that the
// mod's BlockLightEngineMixin targets. The stand-in's blocks emit no light of their own.
package net.minecraft.world.level.lighting;

import net.minecraft.world.level.block.state.BlockState;

public class BlockLightEngine {
    private int getEmission(long packedPos, BlockState state) {
        return 0;
    }
}
