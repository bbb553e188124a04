/*
 * Builds the chat message shown when a Pokémon is released, then acts on the release: it can send
 * the Pokémon out near a chosen player, broadcast the message and post a webhook.
 * createReleaseMessage fills the configured MiniMessage template from the release event and from
 * text the caller supplies. The resulting Component is passed to releaseMessageHandler, which
 * converts it to JSON before sending it to players. Both methods read CobbleCast.config on every
 * call, so a config change applies to the next release.
 */
package ca.eldevel.cobblecast.util.contexts

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.discord.DiscordInfo
import ca.eldevel.cobblecast.util.PokeUtils
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_1937
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222
import kotlin.random.Random

object ReleaseMessage {
    /**
     * The rarity flags use Placeholder.parsed, so the language strings from config can carry their
     * own MiniMessage formatting. When a flag is false the placeholder resolves to an empty string
     * and adds no text. Values taken from the Pokémon or the caller use unparsed, so any tags
     * inside names or strings are shown as literal text.
     */
    fun createReleaseMessage(post: ReleasePokemonEvent.Post,ivs:String,natures:String,abilities:String,nearbyPlayer:String): Component {
        val pokemon = post.pokemon
        val player = post.player

        // Each IV and EV lookup falls back to 0 when the stat has no entry, so the template always
        // gets a number.
        return CobbleCast.miniMessage.deserialize(
            CobbleCast.config.releaseConfig.releaseMessage,
            Placeholder.unparsed("pokemon", pokemon.getDisplayName().string),
            Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config.langConfig.isshiny else ""),
            Placeholder.parsed("islegendary", if (pokemon.isLegendary) CobbleCast.config.langConfig.islegendary else ""),
            Placeholder.parsed("ismythical", if (pokemon.isMythical) CobbleCast.config.langConfig.ismythical else ""),
            Placeholder.parsed("isultrabeast", if (pokemon.isUltraBeast) CobbleCast.config.langConfig.isultrabeast else ""),
            Placeholder.parsed("paradox", if (pokemon.hasLabels("paradox")) CobbleCast.config.langConfig.isparadox else ""),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("nature", natures),
            Placeholder.unparsed("level", "${pokemon.level}"),
            Placeholder.unparsed("ability", abilities),
            Placeholder.unparsed("player", player.method_5477().method_54160().toString()),
            Placeholder.unparsed("nearbyplayer", nearbyPlayer),
            Placeholder.unparsed("hp_iv", "${pokemon.ivs[Stats.HP] ?: 0}"),
            Placeholder.unparsed("atk_iv", "${pokemon.ivs[Stats.ATTACK] ?: 0}"),
            Placeholder.unparsed("def_iv", "${pokemon.ivs[Stats.DEFENCE] ?: 0}"),
            Placeholder.unparsed("spa_iv", "${pokemon.ivs[Stats.SPECIAL_ATTACK] ?: 0}"),
            Placeholder.unparsed("spd_iv", "${pokemon.ivs[Stats.SPECIAL_DEFENCE] ?: 0}"),
            Placeholder.unparsed("spe_iv", "${pokemon.ivs[Stats.SPEED] ?: 0}"),
            Placeholder.unparsed("hp_ev", "${pokemon.evs[Stats.HP] ?: 0}"),
            Placeholder.unparsed("atk_ev", "${pokemon.evs[Stats.ATTACK] ?: 0}"),
            Placeholder.unparsed("def_ev", "${pokemon.evs[Stats.DEFENCE] ?: 0}"),
            Placeholder.unparsed("spa_ev", "${pokemon.evs[Stats.SPECIAL_ATTACK] ?: 0}"),
            Placeholder.unparsed("spd_ev", "${pokemon.evs[Stats.SPECIAL_DEFENCE] ?: 0}"),
            Placeholder.unparsed("spe_ev", "${pokemon.evs[Stats.SPEED] ?: 0}")
        )
    }

    /**
     * The random player named in the message sets the re-spawn point and is passed to the release
     * webhook.
     */
    fun releaseMessageHandler(post: ReleasePokemonEvent.Post,releasedMessage:Component,natures:String,abilities: String,randomPlayer: class_3222) {
        val player = post.player
        val pokemon = post.pokemon
        val players = player.field_13995.method_3760().method_14571()

        // position of the random player, offset randomly below
        val randomPosition = randomPlayer.method_19538()

        // Each offset is uniform. x and z shift by up to 10 either way, and y shifts only upward,
        // by up to 5. For example, draws of -3.2, 1.5 and 7.0 give (px-3.2, py+1.5, pz+7.0).
        val x = randomPosition.field_1352 + Random.nextDouble(-10.0, 10.0)
        val y = randomPosition.field_1351 + Random.nextDouble(0.0, 5.0)
        val z = randomPosition.field_1350 + Random.nextDouble(-10.0, 10.0)
        // The !! throws a NullPointerException if this lookup returns null. This world supplies
        // only the wrapperLookup used to parse the JSON text below.
        val serverWorld = player.field_13995.method_3847(class_1937.field_25179)!!
        val wrapperLookup = serverWorld.method_30349()
        // The Pokémon is sent out in the random player's world, in which the offsets above lie.
        if (CobbleCast.config.releaseConfig.spawnReleasePokemon) {
            // sendOut receives the unshifted position, and the randomized x, y and z are passed to
            // method_23327 afterwards. If sendOut returns null, the !! throws instead of skipping
            // the spawn.
            val pokemonEntity: PokemonEntity =
                pokemon.sendOut(randomPlayer.method_37908() as class_3218, randomPosition, null)!!
            pokemonEntity.method_23327(x, y, z)
            randomPlayer.method_37908().method_8649(pokemonEntity)
        }

        // When enabled, the spawn above happens for every release. The broadcast and the webhook
        // need both PokeUtils checks to pass, and their two toggles are independent, so the
        // webhook can fire while the chat broadcast is off.
        if (PokeUtils.shouldReleasePokemon(pokemon) && PokeUtils.hasHighIVs(pokemon)) {
            if (CobbleCast.config.releaseConfig.toggleReleaseMessage) {
                for (serverPlayer: class_3222 in players) {
                    // The Adventure component is serialized to Gson JSON and rebuilt through
                    // method_10877 for each recipient.
                    serverPlayer.method_43496(
                        class_2561.class_2562.method_10877(
                            GsonComponentSerializer.gson().serialize(releasedMessage), wrapperLookup
                        )
                    )
                }
            }


            if (CobbleCast.config.webHookConfig.discordReleaseHook) {
                 DiscordInfo.sendReleaseDiscordWebhook(pokemon, player, natures, abilities,randomPlayer)
            }
        }
    }
}
