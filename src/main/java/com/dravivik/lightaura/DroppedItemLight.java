/*
 * Holds one dropped item's light as its item, its light level, its block position and the chunk
 * that position falls in. Position changes go through updatePosition, which keeps the chunk key in
 * step with the position and records the time of the move so needsUpdate can throttle later moves.
 */
package com.dravivik.lightaura;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;

public class DroppedItemLight {
BlockPos position;
final int lightLevel;
final Item item;
long lastUpdateTime;
int chunkKey;

DroppedItemLight(BlockPos position, int lightLevel, Item item) {
this.position = position;
this.lightLevel = lightLevel;
this.item = item;
this.lastUpdateTime = 0;
this.chunkKey = packChunkKey(position);
}

void updatePosition(BlockPos newPos, long worldTime) {
this.position = newPos;
this.chunkKey = packChunkKey(newPos);
this.lastUpdateTime = worldTime;
}

boolean needsUpdate(long currentTime, int updateFrequency) {
// Because lastUpdateTime starts at 0, this is already true once currentTime reaches
// updateFrequency.
return (currentTime - lastUpdateTime) >= updateFrequency;
}

private static int packChunkKey(BlockPos pos) {
int cx = pos.getX() >> 4;
int cz = pos.getZ() >> 4;
// For x=35, z=-20 the chunk is (2,-2); -2 & 0xFFFF is 0xFFFE, giving 0x20000 ^ 0xFFFE = 0x2FFFE.
return (cx << 16) ^ (cz & 0xFFFF);
}
}
