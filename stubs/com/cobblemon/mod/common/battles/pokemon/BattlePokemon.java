// Stand-in for Cobblemon's BattlePokemon: a Pokémon in battle and the Pokémon it stands for.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public record BattlePokemon(Pokemon originalPokemon) {}
