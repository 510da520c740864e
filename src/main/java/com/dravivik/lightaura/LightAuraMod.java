/*
 * Common-side startup: logs a message, then initializes LightAuraConfig; the static logger is
 * reused by the client class.
 */
package com.dravivik.lightaura;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightAuraMod implements ModInitializer {
	public static final String MOD_ID = "lightaura";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("Dynamic Lighting Mod initialized!");
		LightAuraConfig.init();
	}
}
