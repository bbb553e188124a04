// Stand-in for Cobblemon's FormData: a form's name, labels (legendary, mythical, ultra_beast, paradox...) and type.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.Set;

public record FormData(String name, Set<String> labels, ElementalType primaryType) {}
