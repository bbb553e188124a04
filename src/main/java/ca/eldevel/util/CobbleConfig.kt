/*
 * Holds settings as a tree of mutable objects with defaults: a root with six nested sections for
 * webhooks, spawn, capture, faint and release announcements, plus label text. Each event section
 * pairs an on/off toggle with per-category filters and a message template holding tokens such as
 * <pokemon>, <player> and <isshiny>. The lang section's field names match the <isshiny>,
 * <islegendary> and <isultrabeast> tokens. The companion's GSON instance is a shared formatter
 * configured for tag-heavy text.
 */
package ca.eldevel.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Root of the settings; every section is created with its defaults, so a new instance is complete
 * before any values are loaded into it.
 */
class CobbleConfig {
    var webHookConfig: CobbleWebHookConfig = CobbleWebHookConfig()
    var spawnConfig: CobbleSpawnConfig = CobbleSpawnConfig()
    var captureConfig: CobbleCaptureConfig = CobbleCaptureConfig()
    var faintedConfig: CobbleFaintedConfig = CobbleFaintedConfig()
    var releaseConfig: CobbleReleaseConfig = CobbleReleaseConfig()
    var langConfig: CobbleLangConfig = CobbleLangConfig()

    class CobbleWebHookConfig {
        var discordCapHook: Boolean = false
        var discordKillHook: Boolean = false
        var discordSpawnHook: Boolean = false
        var discordReleaseHook: Boolean = false
        var capURL: String = "https://discord.com/api/webhooks/"
        var killURL: String = "https://discord.com/api/webhooks/"
        var spawnURL: String = "https://discord.com/api/webhooks/"
        var releaseURL: String = "https://discord.com/api/webhooks/"
        var webhookName: String = "CobbleCast"
        var avatarUrl: String = "https://cdn.modrinth.com/data/MdwFAVRL/e54083a07bcd9436d1f8d2879b0d821a54588b9e.png"
    }

    class CobbleCaptureConfig {
        var toggleCapMessage: Boolean = true
        var isNormalEnable: Boolean = false
        /**
         * Capture is the only section whose category filters start enabled: normal is off, while
         * legendary, ultra beast and shiny are on.
         */
        var isLegendaryEnable: Boolean = true
        var isUltraBeastEnable: Boolean = true
        var isShinyEnable: Boolean = true
        var captureMessage: String = "<bold><white><isshiny><islegendary><isultrabeast><yellow><pokemon></yellow> Has Been Capture by <bold><blue><player></blue></bold>"
    }

    class CobbleSpawnConfig {
        var toggleSpawnMessage: Boolean = false
        var isSpawnNormalEnable: Boolean = false
        var isSpawnLegendaryEnable: Boolean = false
        var isSpawnUltraBeastEnable: Boolean = false
        var isSpawnShinyEnable: Boolean = false
        var spawnMessage: String = "<bold><white><isshiny><islegendary><isultrabeast><yellow><pokemon></yellow> Has Spawned by <bold><blue><player></blue></bold>"
    }

    class CobbleFaintedConfig {
        var toggleFaintedMessage: Boolean = false
        var isFaintedNormalEnable: Boolean = false
        var isFaintedLegendaryEnable: Boolean = false
        var isFaintedUltraBeastEnable: Boolean = false
        var isFaintedShinyEnable: Boolean = false
        var faintedMessage: String = "<bold><white><isshiny><islegendary><isultrabeast><yellow><pokemon></yellow> Has Been Fainted by <bold><blue><player></blue></bold>"
    }

    class CobbleReleaseConfig {
        var toggleReleaseMessage: Boolean = false
        var isReleaseNormalEnable: Boolean = false
        var hasHighIvsCount: Int = 2
        var isReleaseLegendaryEnable: Boolean = false
        var isReleaseUltraBeastEnable: Boolean = false
        var isReleaseShinyEnable: Boolean = false

        var spawnReleasePokemon: Boolean = false
        var showNearbyPlayer: Boolean = false

        /**
         * A val, so the wording is fixed here; only showNearbyPlayer changes what releaseMessage
         * returns.
         */
        val releaseMessageTemplate: String =
            "<bold><white><isshiny><islegendary><isultrabeast><yellow><pokemon></yellow> Has Been Released by <bold><blue><player></blue></bold><nearbyplayer>"

        // Always built from the template; assigned values are only logged.
        var releaseMessage: String
            get() = buildReleaseMessage()
            set(value) {
                println("Setting releaseMessage to: $value")
            }

        private fun buildReleaseMessage(): String {
            // With showNearbyPlayer false the token is dropped and the message ends at </bold>;
            // with it true the token becomes a heading, a line break and a fresh <nearbyplayer>
            // token, so that token still needs replacing later.
            val nearbyPlayerText = if (showNearbyPlayer) {
                "<bold><white>Has Settled Near By:</white></bold>\n<nearbyplayer>"
            } else {
                ""
            }

            return releaseMessageTemplate.replace("<nearbyplayer>", nearbyPlayerText)
        }
    }



    class CobbleLangConfig {
        var isshiny: String = "<gold>SHINY</gold> "
        var islegendary: String = "<red>LEGENDARY</red> "
        var isultrabeast: String = "<purple>ULTRA BEAST</purple> "
    }

    companion object {
        val GSON: Gson = GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create()
    }
}
