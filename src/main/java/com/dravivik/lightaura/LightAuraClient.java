/*
 * Client-only entry point for the same mod id. It creates a single ClientEventHandler and forwards
 * every post-phase client tick to it, passing the running Minecraft instance.
 */
package com.dravivik.lightaura;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = LightAura.MOD_ID, dist = Dist.CLIENT)
public final class LightAuraClient {

	private final ClientEventHandler eventHandler;

	public LightAuraClient() {
		this.eventHandler = new ClientEventHandler();

		LightAura.LOGGER.info("LightAura client initialized!");

		// The listener is bound to this instance, so every tick reaches the same handler.
		NeoForge.EVENT_BUS.addListener(this::onClientTick);
	}

	private void onClientTick(ClientTickEvent.Post event) {
		eventHandler.onClientTick(Minecraft.getInstance());
	}
}
