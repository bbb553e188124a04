/*
 * Builds the fainted-Pokémon announcement from the configured MiniMessage template and sends it to
 * the battle's participants. createKillMessage fills the template, and handleKillMessage gates on
 * shouldSendMessage. It then calls the webhook and messages each battle player when the fainted
 * toggle is on. The player placeholder and the webhook both read the battle's first player, so
 * indexing that list needs at least one entry.
 */
package ca.eldevel.cobblecast.util.contexts

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.discord.DiscordInfo

import com.cobblemon.mod.common.api.events.battles.BattleEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_2561
import net.minecraft.class_3218

object KillMessage {

    /**
     * Uses the same placeholders as the capture template except ball and the separately formatted
     * name; here <pokemon> holds the display name. <player> is always the battle's first player,
     * whichever participant caused the faint.
     */
    fun createKillMessage(e: BattleEvent, pokemon: Pokemon, ivs: String, natures: String, abilities: String): Component {
        val mm = CobbleCast.miniMessage
        val faintedMessage = CobbleCast.config.faintedConfig.faintedMessage
        return mm.deserialize(faintedMessage,
            Placeholder.unparsed("pokemon", pokemon.getDisplayName().string),
            Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config.langConfig.isshiny else ""),
            Placeholder.parsed("islegendary", if (pokemon.isLegendary()) CobbleCast.config.langConfig.islegendary else ""),
            Placeholder.parsed("ismythical", if (pokemon.isMythical()) CobbleCast.config.langConfig.ismythical else ""),
            Placeholder.parsed("isultrabeast", if (pokemon.isUltraBeast())CobbleCast.config.langConfig.isultrabeast else ""),
            Placeholder.parsed("paradox", if (pokemon.hasLabels("paradox")) CobbleCast.config.langConfig.isparadox else ""),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("nature", natures),
            Placeholder.unparsed("level", "${pokemon.level}"),
            Placeholder.unparsed("ability", abilities),
            Placeholder.unparsed("player", e.battle.players[0].method_5477().string),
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
            Placeholder.unparsed("spe_ev", "${pokemon.evs[Stats.SPEED]}")
        )
    }

    /**
     * Unlike captures, this goes only to the players in the battle, and the webhook fires once,
     * naming the same player as the message.
     */
    fun handleKillMessage(pokemon: Pokemon, e: BattleEvent, killMessage: Component) {
        // The webhook call sits outside the toggleFaintedMessage check. Turning off chat messages
        // therefore still leaves the webhook path to run for every Pokémon that passes this gate.
        if (shouldSendMessage(pokemon)) {
            // Sends only when the kill webhook flag is on; the capture flag plays no part.
            DiscordInfo.sendKilledDiscordWebhook(pokemon, e.battle.players[0])
            // Recipients are only the players listed in this battle, not everyone online. Each one
            // gets its own serialize-and-rebuild pass using the registries taken from that
            // player's server.
            for (player in e.battle.players) {
                // Registry lookup of the overworld, needed to turn the serialized component back into game text
                val registryManager = (player.field_13995!!.method_3847(class_3218.field_25179) as class_3218).method_30349()

                // When false, no battle player receives a chat message, but the webhook above has
                // already been called.
                if (CobbleCast.config.faintedConfig.toggleFaintedMessage) {
                        player.method_43496(
                            class_2561.class_2562.method_10877(
                                GsonComponentSerializer.gson().serialize(killMessage),
                                registryManager
                            )
                        )
                    }
                }
            }
    }

    /**
     * Every clause requires that the Pokémon is not player-owned, and the legendary, shiny and
     * normal clauses also require isWild. The legendary, ultra beast, mythical and paradox clauses
     * exclude shinies. For example, a wild non-shiny legendary passes through the legendary clause
     * when isFaintedLegendaryEnable is on, but never through the normal clause, which excludes
     * legendaries.
     */
    private fun shouldSendMessage(pokemon: Pokemon): Boolean {
        return (CobbleCast.config.faintedConfig.isFaintedLegendaryEnable && !pokemon.isPlayerOwned() && pokemon.isLegendary() && pokemon.isWild() && !pokemon.shiny) ||
                (CobbleCast.config.faintedConfig.isFaintedUltraBeastEnable && !pokemon.isPlayerOwned() && pokemon.isUltraBeast() && !pokemon.shiny) ||
                (CobbleCast.config.faintedConfig.isFaintedMythicalEnable && !pokemon.isPlayerOwned() && pokemon.isMythical() && !pokemon.shiny) ||
                (CobbleCast.config.faintedConfig.isFaintedParadoxEnable && !pokemon.isPlayerOwned() && pokemon.hasLabels("paradox") && !pokemon.shiny) ||
                (CobbleCast.config.faintedConfig.isFaintedShinyEnable && !pokemon.isPlayerOwned() && pokemon.shiny && pokemon.isWild()) ||
                (CobbleCast.config.faintedConfig.isFaintedNormalEnable && !pokemon.isPlayerOwned() && !pokemon.isLegendary() && pokemon.isWild())
    }

}
