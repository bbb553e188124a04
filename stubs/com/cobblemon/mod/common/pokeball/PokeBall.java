// Stand-in for Cobblemon's PokeBall.
package com.cobblemon.mod.common.pokeball;

import net.minecraft.class_2960;

public record PokeBall(class_2960 name) {}
