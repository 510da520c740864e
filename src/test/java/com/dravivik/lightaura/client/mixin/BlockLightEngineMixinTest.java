/*
 * Checks that lightaura.mixins.json lists the mixin, then calls its injected handler by reflection
 * with hand-built CallbackInfoReturnable objects, without applying the mixin. A stored level of 9
 * must raise a returned emission of 3 and leave one of 12 untouched.
 */
package com.dravivik.lightaura.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.lightaura.DynamicLightManager;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class BlockLightEngineMixinTest {
    @Test
    void emissionIsRaisedToTheDynamicLightOfTheBlock() throws Exception {
        String config = new String(getClass().getResourceAsStream("/lightaura.mixins.json").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(config.contains("\"BlockLightEngineMixin\""));

        Method handler = BlockLightEngineMixin.class.getDeclaredMethod("lightaura$addDynamicLight",
                long.class, BlockState.class, CallbackInfoReturnable.class);
        // The handler is private.
        handler.setAccessible(true);
        BlockPos pos = new BlockPos(1, 64, 1);
        // Clears the manager first so that only this test's level of 9 is stored.
        DynamicLightManager.clear();
        DynamicLightManager.setLight(pos, 9);

        // The true makes the callback cancellable, which setReturnValue requires; 3 is the
        // emission it starts with.
        CallbackInfoReturnable<Integer> dark = new CallbackInfoReturnable<>("getEmission", true, 3);
        handler.invoke(new BlockLightEngineMixin(), pos.asLong(), Blocks.AIR.defaultBlockState(), dark);
        assertEquals(9, dark.getReturnValue());

        CallbackInfoReturnable<Integer> bright = new CallbackInfoReturnable<>("getEmission", true, 12);
        handler.invoke(new BlockLightEngineMixin(), pos.asLong(), Blocks.AIR.defaultBlockState(), bright);
        assertEquals(12, bright.getReturnValue());
    }
}
