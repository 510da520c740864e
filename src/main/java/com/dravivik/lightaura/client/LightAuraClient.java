/*
 * Client startup: logs a message, then registers a tick handler.
 */
package com.dravivik.lightaura.client;

import com.dravivik.lightaura.ClientEventHandler;
import com.dravivik.lightaura.LightAuraMod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class LightAuraClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        LightAuraMod.LOGGER.info("LightAura client initialized!");

        // A single handler instance backs the method reference, so it is reused on every tick.
        ClientTickEvents.END_CLIENT_TICK.register(new ClientEventHandler()::onClientTick);
    }
}
