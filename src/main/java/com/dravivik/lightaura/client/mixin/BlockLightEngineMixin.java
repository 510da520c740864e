package com.dravivik.lightaura.client.mixin;

import com.dravivik.lightaura.DynamicLightManager;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.BlockLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands the dynamic lights to the game: a block emits the brighter of its own light and the level
 * DynamicLightManager holds for its packed position.
 */
@Mixin(BlockLightEngine.class)
public class BlockLightEngineMixin {
    @Inject(method = "getEmission", at = @At("RETURN"), cancellable = true)
    private void lightaura$addDynamicLight(long packedPos, BlockState state, CallbackInfoReturnable<Integer> cir) {
        int dynamicLight = DynamicLightManager.getLight(packedPos);
        if (dynamicLight > cir.getReturnValueI()) {
            cir.setReturnValue(dynamicLight);
        }
    }
}
