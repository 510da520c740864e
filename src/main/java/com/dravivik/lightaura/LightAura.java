/*
 * Mod entry point: when constructed, it logs a startup message and then runs LightAuraConfig.init.
 */
package com.dravivik.lightaura;

import com.mojang.logging.LogUtils;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(LightAura.MOD_ID)
public final class LightAura {

	public static final String MOD_ID = "lightaura";

	public static final Logger LOGGER = LogUtils.getLogger();

	public LightAura() {
		LOGGER.info("LightAura initialized!");
		LightAuraConfig.init();
	}
}
