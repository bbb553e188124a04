// Stand-in for Cobblemon's SpawnEvent: an entity spawned, and where.
package com.cobblemon.mod.common.api.events.entity;

import com.cobblemon.mod.common.api.spawning.context.SpawningContext;
import net.minecraft.class_1297;

public record SpawnEvent<T extends class_1297>(T entity, SpawningContext ctx) {}
