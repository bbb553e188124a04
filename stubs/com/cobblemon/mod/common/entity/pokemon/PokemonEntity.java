// Stand-in for Cobblemon's PokemonEntity: a Pokémon in a world.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class PokemonEntity extends class_1297 {
    private final Pokemon pokemon;

    /**
     * The type argument goes unused here, unlike Cobblemon's entity, which is built from it.
     */
    public PokemonEntity(class_1937 world, Pokemon pokemon, class_1299<PokemonEntity> type) {
        super(world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
