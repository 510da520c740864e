// Stand-in for Minecraft's Player (see README): a living entity of player size.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(Level level) {
        super(level, 0.6, 1.8, 1.62);
    }
}
