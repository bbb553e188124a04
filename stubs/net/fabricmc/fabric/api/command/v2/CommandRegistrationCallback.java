// Stand-in for Fabric API's CommandRegistrationCallback: fired by the host to fill its command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_7225;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>();

    void register(CommandDispatcher<class_2168> dispatcher, class_7225.class_7874 registryAccess, class_2170.class_5364 environment);
}
