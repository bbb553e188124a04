// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on a server, with the op level its commands run at.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    private final int opLevel;

    public class_3222(class_3218 world, String name, int opLevel) {
        super(world, name);
        this.field_13995 = world.getServer();
        this.opLevel = opLevel;
    }

    public class_2168 getCommandSource() {
        return new class_2168(method_5477().getString(), opLevel, this);
    }
}
