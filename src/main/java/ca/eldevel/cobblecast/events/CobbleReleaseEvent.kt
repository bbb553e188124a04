package ca.eldevel.cobblecast.events

import ca.eldevel.cobblecast.util.PokeUtils
import ca.eldevel.cobblecast.util.contexts.ReleaseMessage
import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import net.minecraft.class_3222

object CobbleReleaseEvent {
    fun post() {
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.subscribe(Priority.NORMAL) { post -> pokemonPostRelease(post) }
    }

    private fun pokemonPostRelease(post: ReleasePokemonEvent.Post) {
        // Lists every player online on the releasing player's server.
        val serverPlayerList: List<class_3222> = post.player.field_13995.method_3760().method_14571()
        // One online player, not only the releasing one, is picked at random, named in the message
        // and given the re-spawn point; with nobody online the release gets no message at all.
        val randomPlayer = serverPlayerList.randomOrNull() ?: return

        // IVs are taken over every entry of Stats, as on capture and spawn.
        val ivs = PokeUtils.calculatePercentage(post.pokemon.ivs, Stats.entries.toTypedArray())
        val (natures, abilities) = PokeUtils.formatNatureAndAbilities(post.pokemon)

        val releasedMessage = ReleaseMessage.createReleaseMessage(post, ivs, natures, abilities, randomPlayer.method_5477().string)
        ReleaseMessage.releaseMessageHandler(post, releasedMessage, natures, abilities, randomPlayer)
    }
}
