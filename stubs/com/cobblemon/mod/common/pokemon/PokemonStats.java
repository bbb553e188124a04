// Stand-in for Cobblemon's PokemonStats: a value for each stat that has one.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import java.util.EnumMap;
import java.util.Map;

public class PokemonStats {
    private final Map<Stats, Integer> values = new EnumMap<>(Stats.class);

    public Integer get(Stats stat) {
        return values.get(stat);
    }

    public void set(Stats stat, int value) {
        values.put(stat, value);
    }
}
