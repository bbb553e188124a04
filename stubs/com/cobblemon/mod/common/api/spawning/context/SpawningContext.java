// Stand-in for Cobblemon's SpawningContext: the biome and world of a spawn.
package com.cobblemon.mod.common.api.spawning.context;

import net.minecraft.class_2960;
import net.minecraft.class_3218;

public record SpawningContext(class_2960 biomeName, class_3218 world) {}
