// Stand-in for Cobblemon's ElementalType.
package com.cobblemon.mod.common.api.types;

public record ElementalType(String name) {}
