// Stand-in for Cobblemon's CobblemonPermission: a permission node and the op level that holds it.
package com.cobblemon.mod.common.api.permission;

public record CobblemonPermission(String node, PermissionLevel level) {}
