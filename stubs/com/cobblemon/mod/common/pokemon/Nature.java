// Stand-in for Cobblemon's Nature.
package com.cobblemon.mod.common.pokemon;

import net.minecraft.class_2960;

public record Nature(class_2960 name) {}
