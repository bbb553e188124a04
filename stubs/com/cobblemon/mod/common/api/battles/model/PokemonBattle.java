// Stand-in for Cobblemon's PokemonBattle: the players in a battle.
package com.cobblemon.mod.common.api.battles.model;

import java.util.List;
import net.minecraft.class_3222;

public record PokemonBattle(List<class_3222> players) {}
