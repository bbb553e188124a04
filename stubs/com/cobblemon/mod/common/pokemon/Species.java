// Stand-in for Cobblemon's Species: name, Pokédex number and standard form.
package com.cobblemon.mod.common.pokemon;

import java.util.Locale;

public record Species(String name, int nationalPokedexNumber, FormData standardForm) {
    public String showdownId() {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }
}
