// Stand-in for Cobblemon's PermissionLevel: vanilla's op levels 0 to 4, in that order.
package com.cobblemon.mod.common.api.permission;

public enum PermissionLevel {
    NONE,
    SPAWN_PROTECTION_BYPASS,
    CHEAT_COMMANDS_AND_COMMAND_BLOCKS,
    MULTIPLAYER_MANAGEMENT,
    ALL_COMMANDS
}
