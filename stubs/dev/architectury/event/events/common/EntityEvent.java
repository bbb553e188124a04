// Stand-in for Architectury's EntityEvent: ADD, fired when an entity is added to a world (class_1937.method_8649).
package dev.architectury.event.events.common;

import dev.architectury.event.EventResult;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1297;
import net.minecraft.class_1937;

public interface EntityEvent {
    Event<Add> ADD = new Event<>();

    @FunctionalInterface
    interface Add {
        EventResult add(class_1297 entity, class_1937 world);
    }
}
