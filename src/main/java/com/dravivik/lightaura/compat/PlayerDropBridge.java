/*
 * Lets code holding a Player, through a cast, call the drop path added by the mixin, which
 * bypasses the Forge toss hook.
 */
package com.dravivik.lightaura.compat;

import net.minecraft.util.Prediction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public interface PlayerDropBridge {
    @Nullable
    ItemEntity lightaura$dropWithoutForgeHook(ItemStack droppedItem, boolean dropAround, Prediction intent);
}
