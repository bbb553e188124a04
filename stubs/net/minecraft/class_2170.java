// Stand-in for Minecraft's CommandManager (class_2170): builds command literals; class_5364 is the environment that
// commands are registered for.
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public final class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public enum class_5364 { ALL, DEDICATED, INTEGRATED }
}
