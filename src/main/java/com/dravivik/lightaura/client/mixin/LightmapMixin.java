/*
 * Mixin class targeting the Minecraft client class; it declares no members, so it adds nothing.
 */
package com.dravivik.lightaura.client.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(Minecraft.class)
public class LightmapMixin {
}
