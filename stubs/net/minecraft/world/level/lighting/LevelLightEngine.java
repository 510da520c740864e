// Stand-in for Minecraft's LevelLightEngine (see README). The game recomputes the light around a
// checked block here, reading each block's emission from BlockLightEngine; no lighting is
// computed in the stand-in.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public void checkBlock(BlockPos pos) {
    }
}
