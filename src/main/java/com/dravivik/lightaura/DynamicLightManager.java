/*
 * Keeps one shared map from packed block positions to light levels between 1 and 15. Positions
 * with no entry read as 0, so a level that clamps to zero removes the entry instead of storing it.
 */
package com.dravivik.lightaura;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

public final class DynamicLightManager {

	static final int MAX_LIGHT_LEVEL = 15;

	private static final Map<Long, Integer> LIGHTS = new ConcurrentHashMap<>();

	private DynamicLightManager() {}

	public static int getLight(long pos) {
		return LIGHTS.getOrDefault(pos, 0);
	}

	public static void setLight(BlockPos pos, int lightLevel) {
		// For example, 20 is stored as 15, and -3 clamps to 0 and removes the entry.
		final int clampedLevel = Math.max(0, Math.min(MAX_LIGHT_LEVEL, lightLevel));

		if (clampedLevel <= 0) {
			LIGHTS.remove(pos.asLong());
		} else {
			LIGHTS.put(pos.asLong(), clampedLevel);
		}
	}

	public static void removeLight(BlockPos pos) {
		LIGHTS.remove(pos.asLong());
	}

	public static void clear() {
		LIGHTS.clear();
	}
}
