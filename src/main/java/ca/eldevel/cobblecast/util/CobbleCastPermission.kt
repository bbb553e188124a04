/*
 * Exposes the mod's reload permission and checks a command source against a permission through
 * Cobblemon's permission validator. The reload permission is resolved once, when the companion
 * object initializes, from op level 3.
 */
package ca.eldevel.cobblecast.util

import com.cobblemon.mod.common.Cobblemon
import com.cobblemon.mod.common.api.permission.CobblemonPermission
import com.cobblemon.mod.common.api.permission.PermissionLevel
import net.minecraft.class_2168

class CobbleCastPermission {
    companion object {
        val reloadPermission = CobblemonPermission("cobblecast.reload",
            toPermLevel(3))

        fun checkPermission(source: class_2168, permission: CobblemonPermission): Boolean {
            return Cobblemon.permissionValidator.hasPermission(source, permission)
        }

        // Maps a vanilla op level to the permission level with the same ordinal
        private fun toPermLevel(permLevel: Int): PermissionLevel {
            for (level in PermissionLevel.entries) {
                if (level.ordinal == permLevel) return level
            }
            // Fallback used when no PermissionLevel entry has the requested ordinal, such as a
            // negative or too-large level.
            return PermissionLevel.CHEAT_COMMANDS_AND_COMMAND_BLOCKS
        }
    }
}
