// Stand-in for Minecraft's BushBlock (see README): a plant such as short grass.
package net.minecraft.world.level.block;

public class BushBlock extends Block {
    public BushBlock() {
        super(false, true, false);
    }
}
