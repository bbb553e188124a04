// Stand-in for Cobblemon's species registry.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class PokemonSpecies {
    private static final List<Species> species = new ArrayList<>();
    private static final Random random = new Random();

    public static Species register(Species registered) {
        species.add(registered);
        return registered;
    }

    public static Species random() {
        return species.get(random.nextInt(species.size()));
    }
}
