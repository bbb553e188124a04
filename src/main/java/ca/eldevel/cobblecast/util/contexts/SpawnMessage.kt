/*
 * Builds and delivers the chat announcement for a notable Pokémon spawn. createSpawnMessage fills
 * the configured spawn template from the Pokémon, the caller's strings and its coordinates.
 * notifyPlayers first filters the spawn by rarity through shouldNotify, then may post a webhook
 * naming the nearest player, and finally sends the message to players in the spawning world. All
 * settings are read from CobbleCast.config at call time.
 */
package ca.eldevel.cobblecast.util.contexts

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.discord.DiscordInfo
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_1937
import net.minecraft.class_243
import net.minecraft.class_2561

object SpawnMessage {
    fun createSpawnMessage(pokemon: Pokemon,naturesInfo:String,player:String,abilitiesInfo:String,ivs:String,biomes:String,position: class_243): Component {
        // toInt truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3.
        val formattedPosition = "X: ${position.field_1352.toInt()}, Y: ${position.field_1351.toInt()}, Z: ${position.field_1350.toInt()}"

        // This uses the same placeholder set as the release message, plus biome and position. The
        // rarity flags expand either to config language strings or to nothing.
        return CobbleCast.miniMessage.deserialize(
            CobbleCast.config.spawnConfig.spawnMessage,
            Placeholder.unparsed("pokemon", pokemon.getDisplayName().string),
            Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config.langConfig.isshiny else ""),
            Placeholder.parsed("islegendary", if (pokemon.isLegendary) CobbleCast.config.langConfig.islegendary else ""),
            Placeholder.parsed("ismythical", if (pokemon.isMythical) CobbleCast.config.langConfig.ismythical else ""),
            Placeholder.parsed("isultrabeast", if (pokemon.isUltraBeast) CobbleCast.config.langConfig.isultrabeast else ""),
            Placeholder.parsed("paradox", if (pokemon.hasLabels("paradox")) CobbleCast.config.langConfig.isparadox else ""),
            Placeholder.unparsed("biome", biomes),
            Placeholder.unparsed("ivs",ivs),
            Placeholder.unparsed("nature", naturesInfo),
            Placeholder.unparsed("player", player),
            Placeholder.unparsed("level", "${pokemon.level}"),
            Placeholder.unparsed("ability", abilitiesInfo),
            Placeholder.unparsed("hp_iv", "${pokemon.ivs[Stats.HP]}"),
            Placeholder.unparsed("atk_iv", "${pokemon.ivs[Stats.ATTACK]}"),
            Placeholder.unparsed("def_iv", "${pokemon.ivs[Stats.DEFENCE]}"),
            Placeholder.unparsed("spa_iv", "${pokemon.ivs[Stats.SPECIAL_ATTACK]}"),
            Placeholder.unparsed("spd_iv", "${pokemon.ivs[Stats.SPECIAL_DEFENCE]}"),
            Placeholder.unparsed("spe_iv", "${pokemon.ivs[Stats.SPEED]}"),
            Placeholder.unparsed("hp_ev", "${pokemon.evs[Stats.HP]}"),
            Placeholder.unparsed("atk_ev", "${pokemon.evs[Stats.ATTACK]}"),
            Placeholder.unparsed("def_ev", "${pokemon.evs[Stats.DEFENCE]}"),
            Placeholder.unparsed("spa_ev", "${pokemon.evs[Stats.SPECIAL_ATTACK]}"),
            Placeholder.unparsed("spd_ev", "${pokemon.evs[Stats.SPECIAL_DEFENCE]}"),
            Placeholder.unparsed("spe_ev","${pokemon.evs[Stats.SPEED]}"),
            Placeholder.parsed("position", formattedPosition)
        )
    }

    fun notifyPlayers(spawnMessage: Component, world: class_1937, pokemon: Pokemon,biomes: String,pokemonPosition: class_243) {
        // Filtering comes first, so a Pokémon that shouldNotify rejects produces neither a webhook
        // nor a chat message.
        if (!shouldNotify(pokemon)) return

        val players = world.method_18456()
        // minByOrNull returns null when the world has no players. That skips the webhook and sends
        // shiny spawns down the broadcast branch below.
        val closestPlayer = players.minByOrNull { player -> player.method_19538().method_1022(pokemonPosition) }

        val isShiny = pokemon.shiny

        val wrapperLookup = world.method_30349()

        // The webhook is sent before the toggleSpawnMessage check, so it still fires when chat
        // announcements are disabled.
        if (CobbleCast.config.webHookConfig.discordSpawnHook && closestPlayer != null) {
            DiscordInfo.sendSpawnDiscordWebhook(pokemon,closestPlayer,biomes)
        }

        if (!CobbleCast.config.spawnConfig.toggleSpawnMessage) return
        val message = class_2561.class_2562.method_10877(
            GsonComponentSerializer.gson().serialize(spawnMessage), wrapperLookup
        )
        // Only a shiny spawn can be limited to the closest player, and only when
        // allowClosestPlayer is on. Every other case sends the same message object to each player
        // in the world. With no players, forEach does nothing.
        if (isShiny && closestPlayer != null) {
            if (CobbleCast.config.spawnConfig.allowClosestPlayer) {
                closestPlayer.method_43496(message)
            } else {
                players.forEach { player -> player.method_43496(message) }
            }
        } else {
            players.forEach { player -> player.method_43496(message) }
        }
    }

    /**
     * Player-owned Pokémon are never announced. The when branches are checked in order and the
     * first match decides, so shininess outranks rarity. For example, a wild shiny legendary is
     * governed only by isSpawnShinyEnable, even when isSpawnLegendaryEnable is false.
     */
    private fun shouldNotify(pokemon: Pokemon): Boolean {
        val config = CobbleCast.config.spawnConfig
        if (pokemon.isPlayerOwned) return false

        val isShiny = pokemon.shiny
        val isLegendary = pokemon.isLegendary
        val isMythical = pokemon.isMythical
        val isUltraBeast = pokemon.isUltraBeast
        val isParadox = pokemon.hasLabels("paradox")
        val isWild = pokemon.isWild
        val debug = false

        // The normal branch excludes legendary, ultra beast and paradox Pokémon but not mythical
        // ones. A wild mythical never reaches it, because its own branch matches first. A
        // non-wild, non-shiny Pokémon falls to else and returns false.
        return when {
            isShiny -> config.isSpawnShinyEnable
            isWild && isLegendary -> config.isSpawnLegendaryEnable
            isWild && isMythical -> config.isSpawnMyticalEnable
            isWild && isUltraBeast -> config.isSpawnUltraBeastEnable
            isWild && isParadox -> config.isSpawnParadoxEnable
            (isWild && !isLegendary && !isUltraBeast && !isParadox) || debug -> config.isSpawnNormalEnable
            else -> false
        }
    }
}
