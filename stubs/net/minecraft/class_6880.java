// Stand-in for Minecraft's RegistryEntry (class_6880): a registered entry, such as a biome, and its key.
package net.minecraft;

import java.util.Optional;

public record class_6880(class_5321 key) {
    public Optional<class_5321> method_40230() {
        return Optional.of(key);
    }
}
