// Stand-in for Minecraft's World (class_1937): its players and entities, one biome throughout, and its registry lookup.
package net.minecraft;

import dev.architectury.event.events.common.EntityEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class class_1937 {
    public static final class_5321 field_25179 = new class_5321(new class_2960("minecraft", "overworld"));

    private final class_5321 key;
    private final class_6880 biome;
    private final class_7225.class_7874 registries = new class_7225.class_7874() {};
    public final List<class_1657> players = new ArrayList<>();
    public final List<class_1297> entities = new ArrayList<>();

    public class_1937(class_5321 key, class_2960 biome) {
        this.key = key;
        this.biome = new class_6880(new class_5321(biome));
    }

    public List<class_1657> method_18456() {
        return players;
    }

    public class_1657 method_18460(class_1297 entity, double maxDistance) {
        class_243 at = entity.method_19538();
        return method_8604(at.field_1352, at.field_1351, at.field_1350, maxDistance, null);
    }

    /**
     * A negative maxDistance finds no player here, whereas Minecraft treats it as no limit; a
     * player exactly at maxDistance counts here.
     */
    public class_1657 method_8604(double x, double y, double z, double maxDistance, Predicate<class_1297> predicate) {
        class_243 at = new class_243(x, y, z);
        return players.stream()
            .filter(player -> predicate == null || predicate.test(player))
            .filter(player -> player.method_19538().method_1022(at) <= maxDistance)
            .min(Comparator.comparingDouble(player -> player.method_19538().method_1022(at)))
            .orElse(null);
    }

    /**
     * Ignores pos and gives the world's one biome, unlike Minecraft, where the biome depends on
     * the position.
     */
    public class_6880 method_23753(class_2338 pos) {
        return biome;
    }

    public class_7225.class_7874 method_30349() {
        return registries;
    }

    public class_2960 method_8597() {
        return key.value();
    }

    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        EntityEvent.ADD.listeners().forEach(listener -> listener.add(entity, this));
        return true;
    }
}
