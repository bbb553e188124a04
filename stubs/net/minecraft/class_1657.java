// Stand-in for Minecraft's PlayerEntity (class_1657): a named player who keeps the chat texts it is shown and prints
// each with its name, as plain text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class class_1657 extends class_1297 {
    private final class_2561 name;
    public final List<String> messages = new ArrayList<>();

    public class_1657(class_1937 world, String name) {
        super(world);
        this.name = new class_2561(name);
    }

    public class_2561 method_5477() {
        return name;
    }

    public void method_43496(class_2561 text) {
        messages.add(text.getString());
        System.out.println("[to " + name.getString() + "] " + text.getString());
    }

    /**
     * Throws unless the world is a class_3218; Minecraft gives null.
     */
    public MinecraftServer method_5682() {
        return ((class_3218) method_37908()).getServer();
    }

    public class_7225.class_7874 method_56673() {
        return method_37908().method_30349();
    }
}
