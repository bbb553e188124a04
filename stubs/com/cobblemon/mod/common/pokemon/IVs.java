// Stand-in for Cobblemon's IVs: an unset IV reads as 0 through getOrDefault.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stats;

public class IVs extends PokemonStats {
    public int getOrDefault(Stats stat) {
        Integer value = get(stat);
        return value == null ? 0 : value;
    }
}
