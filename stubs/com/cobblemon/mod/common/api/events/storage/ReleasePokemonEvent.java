// Stand-in for Cobblemon's ReleasePokemonEvent; Post: a player released a Pokémon.
package com.cobblemon.mod.common.api.events.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_3222;

public final class ReleasePokemonEvent {
    public record Post(class_3222 player, Pokemon pokemon) {}
}
