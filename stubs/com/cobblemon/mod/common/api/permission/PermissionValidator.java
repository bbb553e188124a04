// Stand-in for Cobblemon's permission validator without a permissions mod: a source holds a permission when it holds
// the permission's op level.
package com.cobblemon.mod.common.api.permission;

import net.minecraft.class_2168;

public class PermissionValidator {
    public boolean hasPermission(class_2168 source, CobblemonPermission permission) {
        return source.method_9259(permission.level().ordinal());
    }
}
