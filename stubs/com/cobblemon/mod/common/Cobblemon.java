// Stand-in for Cobblemon's main object: its permission validator.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.permission.PermissionValidator;

public final class Cobblemon {
    public static PermissionValidator permissionValidator = new PermissionValidator();
}
