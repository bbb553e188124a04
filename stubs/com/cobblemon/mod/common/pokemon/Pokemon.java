// Stand-in for Cobblemon's Pokemon: its species and form, flags, stats and owner. The rarities are labels of its form;
// a Pokémon with no owner is wild.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.CobblemonEntities;
import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokeball.PokeBall;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class Pokemon {
    public final Species species;
    public final FormData form;
    public final Ability ability;
    public boolean shiny;
    public int level = 1;
    public final IVs ivs = new IVs();
    public final EVs evs = new EVs();
    public Nature nature = new Nature(new class_2960("cobblemon", "hardy"));
    public PokeBall caughtBall = new PokeBall(new class_2960("cobblemon", "poke_ball"));
    public final Set<String> aspects = new HashSet<>();
    public class_3222 owner;

    public Pokemon(Species species, Ability ability) {
        this.species = species;
        this.form = species.standardForm();
        this.ability = ability;
    }

    public ElementalType getPrimaryType() {
        return form.primaryType();
    }

    public class_2561 getDisplayName() {
        return new class_2561(species.name());
    }

    public boolean hasLabels(String... labels) {
        return form.labels().containsAll(Arrays.asList(labels));
    }

    public boolean isLegendary() {
        return hasLabels("legendary");
    }

    public boolean isMythical() {
        return hasLabels("mythical");
    }

    public boolean isUltraBeast() {
        return hasLabels("ultra_beast");
    }

    public boolean isWild() {
        return owner == null;
    }

    public boolean isPlayerOwned() {
        return owner != null;
    }

    /**
     * Unlike Cobblemon's sendOut, which adds the entity to the world, this only builds and places
     * it, and it ignores the illusion.
     */
    public PokemonEntity sendOut(class_3218 world, class_243 position, Object illusion) {
        PokemonEntity entity = new PokemonEntity(world, this, CobblemonEntities.POKEMON);
        entity.method_23327(position.field_1352, position.field_1351, position.field_1350);
        return entity;
    }
}
