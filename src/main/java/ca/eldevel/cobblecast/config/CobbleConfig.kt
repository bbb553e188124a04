/*
 * Holds the mod's settings as a tree of plain mutable objects: webhook switches and URLs, one
 * section each for spawn, capture, faint and release broadcasts, and a set of label fragments.
 * Each broadcast section pairs a master toggle with per-category flags and a message template
 * whose angle-bracket tags, such as <pokemon>, <player> and <newline>, are left for other code to
 * fill. The release message is computed from a fixed template instead of being stored. The shared
 * GSON instance is set up to produce a human-editable file.
 */
package ca.eldevel.cobblecast.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Root object; every section starts from its own defaults, so a new instance is fully populated.
 */
class CobbleConfig {
    var webHookConfig: CobbleWebHookConfig = CobbleWebHookConfig()
    var spawnConfig: CobbleSpawnConfig = CobbleSpawnConfig()
    var captureConfig: CobbleCaptureConfig = CobbleCaptureConfig()
    var faintedConfig: CobbleFaintedConfig = CobbleFaintedConfig()
    var releaseConfig: CobbleReleaseConfig = CobbleReleaseConfig()
    var langConfig: CobbleLangConfig = CobbleLangConfig()

    companion object {
        // Without disableHtmlEscaping, Gson would write < and > in the templates as unicode
        // escapes, making the tags hard to edit by hand; pretty printing keeps one setting per
        // line.
        val GSON: Gson = GsonBuilder()
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create()
    }

    /**
     * Unlike the other sections, every flag here defaults to false, including the master toggle.
     */
    class CobbleReleaseConfig {
        var toggleReleaseMessage: Boolean = false
        var isReleaseNormalEnable: Boolean = false
        var hasHighIvsCount: Int = 2
        var isReleaseLegendaryEnable: Boolean = false
        var isReleaseParadoxEnable: Boolean = false
        var isReleaseMythicalEnable: Boolean = false
        var isReleaseUltraBeastEnable: Boolean = false
        var isReleaseShinyEnable: Boolean = false
        var spawnReleasePokemon: Boolean = false
        var showNearbyPlayer :Boolean = false

        /**
         * Only the <nearbyplayer> tag is rewritten inside this class; all other tags reach the
         * caller unchanged.
         */
        private val releaseMessageTemplate: String = """~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~<white><newline> <paradox><isshiny><ismythical><islegendary><isultrabeast><bold> Released</bold> <newline>                  <green><pokemon></green> <newline><newline>               <bold><white>Old Trainer</white> </bold> <newline>                <white><player></white><newline><newline>                     <newline><white><newline>                     <nearbyplayer><newline>~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"""

        // Always built from the template; assigned values are only logged.
        var releaseMessage: String
            get() = buildReleaseMessage()
            set(value) {
                println("Setting releaseMessage to: $value")
            }

        /**
         * Rewrites a single tag, so the result differs from the template in one place only, driven
         * by showNearbyPlayer.
         */
        private fun buildReleaseMessage(): String {
            // When the flag is true, a heading is inserted and the same <nearbyplayer> tag is put
            // back after it, so later substitution still fills in the player; when false, the tag
            // becomes an empty string and nothing about nearby players appears.
            val nearbyPlayerText = if (showNearbyPlayer) "<bold><white>Has Settled Near By:</white></bold>\n<nearbyplayer>" else ""
            return releaseMessageTemplate.replace("<nearbyplayer>", nearbyPlayerText)
        }
    }

    /**
     * Each event kind has its own on/off switch and its own URL; the default URLs are only the
     * endpoint prefix with no hook id appended.
     */
    class CobbleWebHookConfig {
        var discordCapHook: Boolean = false
        var discordKillHook: Boolean = false
        var discordSpawnHook: Boolean = false
        var discordReleaseHook: Boolean = false
        var capURL: String ="https://discord.com/api/webhooks/"
        var killURL: String ="https://discord.com/api/webhooks/"
        var spawnURL: String ="https://discord.com/api/webhooks/"
        var releaseURL:String = "https://discord.com/api/webhooks/"
        var webhookName: String = "CobbleCast"
        var avatarUrl: String = "https://cdn.modrinth.com/data/MdwFAVRL/e54083a07bcd9436d1f8d2879b0d821a54588b9e.png"
    }

    /**
     * Defaults announce only special categories (paradox, legendary, ultra beast, shiny,
     * mythical), not normal captures, but the master toggle starts off.
     */
    class CobbleCaptureConfig {
        var toggleCapMessage: Boolean = false
        var isNormalEnable: Boolean = false
        var isParadoxEnable: Boolean = true
        var isLegendaryEnable: Boolean = true
        var isUltraBeastEnable: Boolean = true
        var isShinyEnable: Boolean = true
        var isMythicalEnable: Boolean = true
        var captureMessage: String = """<white> <paradox><isshiny><ismythical><islegendary><isultrabeast><bold>Captured</bold> <newline>                   <green><pokemon></green> <newline><newline>               <bold><white>Trainer Name</white> </bold><newline>                 <yellow><player></yellow><newline><newline><white>"""
    }

    class CobbleSpawnConfig {
        var toggleSpawnMessage: Boolean = false
        var isSpawnNormalEnable: Boolean = false
        var isSpawnParadoxEnable: Boolean = true
        var isSpawnMyticalEnable: Boolean = true
        var isSpawnLegendaryEnable: Boolean = true
        var isSpawnUltraBeastEnable: Boolean = true
        var isSpawnShinyEnable: Boolean = true
        var allowClosestPlayer:Boolean = false //broadcast if player is with the closest pokemon spawn
        var affectCommands:Boolean = false //allows command to display on close player only if toggled.
        var spawnMessage: String = """<white><newline> <paradox><isshiny><ismythical><islegendary><isultrabeast><bold> Spawned</bold> <newline>                  <green><pokemon></green> <newline><newline>               <bold><white>Trainer Name</white> </bold> <newline>                <white><player></white><newline><newline>                     <white>Biome</white><newline>                <yellow><biome></yellow><newline><white>"""
    }

    class CobbleFaintedConfig {
        var toggleFaintedMessage: Boolean = false
        var isFaintedNormalEnable: Boolean = false
        var isFaintedLegendaryEnable: Boolean = false
        var isFaintedUltraBeastEnable: Boolean = false
        var isFaintedShinyEnable: Boolean = false
        var isFaintedParadoxEnable: Boolean = false
        var isFaintedMythicalEnable: Boolean = false
        var faintedMessage: String = """<white><newline> <paradox><isshiny><ismythical><islegendary><isultrabeast><bold> Fainted</bold> <newline>                  <green><pokemon></green> <newline><newline>               <bold><white>Trainer Name</white> </bold> <newline>                <white><player></white><newline><newline>                     <newline><white>"""
    }

    /**
     * Field names match the lowercase tags used in the templates above; the trailing spaces on
     * some values separate consecutive labels.
     */
    class CobbleLangConfig {
        var isshiny: String = "<gold>Shiny</gold> "
        var ismythical: String = "<#8B0000>Mythical</#8B0000>"
        var isparadox: String = "<blue>Paradox<blue> "
        var islegendary: String = "<red>Legendary</red> "
        var isultrabeast: String = "<#5D3FD3>Ultra Beast<#5D3FD3>"
    }
}
