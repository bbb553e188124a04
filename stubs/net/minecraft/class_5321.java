// Stand-in for Minecraft's RegistryKey (class_5321): the identifier of a registered world or biome.
package net.minecraft;

public record class_5321(class_2960 value) {
    public class_2960 method_29177() {
        return value;
    }
}
