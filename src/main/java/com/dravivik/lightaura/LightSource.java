/*
 * Eases a float level from an earlier value toward this source's fixed light level. initTransition
 * sets the starting point, repeated updateTransition calls close the gap, and getIntegerLevel
 * rounds the current value.
 */
package com.dravivik.lightaura;

import net.minecraft.world.entity.Entity;

public class LightSource {
final int lightLevel;
final long lastUpdate;
final boolean isPlayerLight;
final Entity trackedEntity;

float currentTransition;
int targetLevel;
boolean isTransitioning;

LightSource(int lightLevel, long lastUpdate, boolean isPlayerLight, Entity trackedEntity) {
this.lightLevel = lightLevel;
this.lastUpdate = lastUpdate;
this.isPlayerLight = isPlayerLight;
this.trackedEntity = trackedEntity;
// Until initTransition runs, getIntegerLevel returns 0, not lightLevel.
this.currentTransition = 0;
this.targetLevel = lightLevel;
this.isTransitioning = false;
}

void initTransition(float previousLevel, boolean enableTransitions) {
this.currentTransition = previousLevel;
this.targetLevel = lightLevel;
// Gaps of 0.1 or less, or disabled transitions, leave the value at the previous level with no
// easing.
this.isTransitioning = enableTransitions && Math.abs(currentTransition - targetLevel) > 0.1f;
}

boolean updateTransition(float speed) {
if (!isTransitioning) return true;

// At speed 0.5 from 0 toward 10 the value goes 5, 7.5, 8.75 and so on, then snaps to 10 once
// within 0.1.
currentTransition += (targetLevel - currentTransition) * speed;
if (Math.abs(currentTransition - targetLevel) < 0.1f) {
currentTransition = targetLevel;
isTransitioning = false;
return true;
}
return false;
}

int getIntegerLevel() {
return Math.round(currentTransition);
}
}
