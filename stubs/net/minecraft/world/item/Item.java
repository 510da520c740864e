// Stand-in for Minecraft's Item (see README): known by its registry id.
package net.minecraft.world.item;

public class Item {
}
