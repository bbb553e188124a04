/*
 * Checks the config rules that decide who hears of a capture, faint, spawn or release, and what
 * reaches DiscordStandIn. shownTo empties TestHost's shared state, fires one event and counts one
 * player's texts. Each helper fixes the actor and the watcher: Steve captures and Alex is counted,
 * Steve battles and is counted, Alex releases and Steve is counted. Each configure starts again
 * from the defaults, so keys set in an earlier block do not carry into the next.
 */
package ca.eldevel.cobblecast

import ca.eldevel.cobblecast.TestHost.alex
import ca.eldevel.cobblecast.TestHost.configure
import ca.eldevel.cobblecast.TestHost.pokemon
import ca.eldevel.cobblecast.TestHost.steve
import ca.eldevel.cobblecast.TestHost.world
import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import host.ExampleServer
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_5321
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RulesTest {
    /** How many texts the player is shown while the event plays. */
    private fun shownTo(player: class_3222, event: () -> Unit): Int {
        // Clearing first also empties the world's entities and the posts, so only what this event
        // leaves behind is counted or found.
        TestHost.clear()
        event()
        return player.messages.size
    }

    private fun capture(pokemon: Pokemon) = shownTo(alex) { ExampleServer.capture(steve, pokemon) }

    private fun faint(pokemon: Pokemon) = shownTo(steve) { ExampleServer.faint(steve, pokemon) }

    private fun release(pokemon: Pokemon) = shownTo(steve) { ExampleServer.release(alex, pokemon) }

    @Test
    fun `a capture is decided by the first matching rarity, a shiny legendary by the shiny toggle`() {
        // With the shiny toggle off, a shiny legendary is refused while a plain one passes, so the
        // shiny check decides first. Rattata is refused under these defaults.
        configure("captureConfig.toggleCapMessage" to true, "captureConfig.isShinyEnable" to false)
        assertEquals(0, capture(pokemon("Mewtwo", "legendary").apply { shiny = true }))
        assertEquals(1, capture(pokemon("Mewtwo", "legendary")))
        assertEquals(0, capture(pokemon("Rattata")))

        // Here legendary is off and shiny is left at its default of on, so the shiny legendary is
        // now announced.
        configure("captureConfig.toggleCapMessage" to true, "captureConfig.isLegendaryEnable" to false)
        assertEquals(1, capture(pokemon("Mewtwo", "legendary").apply { shiny = true }))
    }

    @Test
    fun `a faint is never announced for a player-owned Pokémon, nor held back by a disabled kill webhook, and its embed needs the kill webhook alone`() {
        configure("faintedConfig.toggleFaintedMessage" to true, "faintedConfig.isFaintedNormalEnable" to true,
            "faintedConfig.isFaintedUltraBeastEnable" to true, "faintedConfig.isFaintedMythicalEnable" to true,
            "faintedConfig.isFaintedParadoxEnable" to true, "faintedConfig.isFaintedShinyEnable" to true)
        // Every fainted kind is enabled, yet each Pokémon given an owner is refused, while a wild
        // Nihilego passes.
        for (owned in listOf(pokemon("Rattata"), pokemon("Nihilego", "ultra_beast"), pokemon("Mew", "mythical"),
            pokemon("Great Tusk", "paradox"), pokemon("Rattata").apply { shiny = true })) {
            assertEquals(0, faint(owned.apply { owner = steve }))
        }
        assertEquals(1, faint(pokemon("Nihilego", "ultra_beast")))

        // The capture webhook is on and the kill webhook is left at its default, and the faint is
        // still told in chat.
        configure("faintedConfig.toggleFaintedMessage" to true, "faintedConfig.isFaintedNormalEnable" to true,
            "webHookConfig.discordCapHook" to true, "webHookConfig.capURL" to "https://discord.com/api/webhooks/1/capture")
        assertEquals(1, faint(pokemon("Rattata")))

        // toggleFaintedMessage keeps its default here, yet the kill webhook posts the embed
        // anyway.
        configure("faintedConfig.isFaintedNormalEnable" to true, "webHookConfig.discordKillHook" to true,
            "webHookConfig.killURL" to "https://discord.com/api/webhooks/1/kill")
        faint(pokemon("Rattata"))
        assertTrue(TestHost.nextPost()!!.contains("Pokemon Killed: Rattata"))
    }

    @Test
    fun `a shiny spawn goes to the closest player alone, and affectCommands announces any added Pokémon once`() {
        // At 30, -20 the shiny Pikachu reaches Alex alone, while a legendary at the same spot
        // still reaches Steve.
        configure("spawnConfig.toggleSpawnMessage" to true, "spawnConfig.allowClosestPlayer" to true)
        ExampleServer.spawn(world, pokemon("Pikachu").apply { shiny = true }, 30.0, -20.0)
        assertEquals(0, steve.messages.size)
        assertEquals(1, alex.messages.size)
        TestHost.clear()
        ExampleServer.spawn(world, pokemon("Mewtwo", "legendary"), 30.0, -20.0)
        assertEquals(1, steve.messages.size)

        configure("spawnConfig.toggleSpawnMessage" to true, "spawnConfig.affectCommands" to true)
        // method_8649 fires EntityEvent.ADD, so with affectCommands on, a Pokémon added straight
        // to the world is announced.
        world.method_8649(PokemonEntity(world, pokemon("Mewtwo", "legendary"), CobblemonEntities.POKEMON))
        assertTrue(alex.messages.single().contains("Mewtwo"))
        TestHost.clear()
        ExampleServer.spawn(world, pokemon("Mewtwo", "legendary"), 6.0, 8.0)
        // A spawn fired through ExampleServer while affectCommands is on gives one text, not two.
        assertEquals(1, alex.messages.size)
    }

    @Test
    fun `a release needs an enabled kind and enough high IVs, and can send the Pokémon out beside the player it names, in that player's world`() {
        configure("releaseConfig.toggleReleaseMessage" to true, "releaseConfig.isReleaseLegendaryEnable" to true)
        assertEquals(0, release(pokemon("Eevee")))
        // With the default hasHighIvsCount of 2, a 31 and five 28s make one high IV and are
        // refused. A 31 and a 29 make two and pass, so 29 counts as high and 28 does not.
        assertEquals(0, release(pokemon("Mewtwo", "legendary", ivs = intArrayOf(31, 28, 28, 28, 28, 28))))
        assertEquals(1, release(pokemon("Mewtwo", "legendary", ivs = intArrayOf(31, 29, 0, 0, 0, 0))))

        // Only spawnReleasePokemon is set, so nothing is said, but the released Pokémon itself
        // appears within 15 blocks of a player.
        configure("releaseConfig.spawnReleasePokemon" to true)
        val released = pokemon("Eevee")
        assertEquals(0, release(released))
        val entity = world.entities.single() as PokemonEntity
        assertTrue(entity.pokemon === released)
        assertTrue(listOf(steve, alex).any { it.method_19538().method_1022(entity.method_19538()) <= 15.0 })

        configure("releaseConfig.toggleReleaseMessage" to true, "releaseConfig.isReleaseNormalEnable" to true,
            "releaseConfig.spawnReleasePokemon" to true, "releaseConfig.showNearbyPlayer" to true,
            "webHookConfig.discordReleaseHook" to true, "webHookConfig.releaseURL" to "https://discord.com/api/webhooks/1/release")
        // A second world, with Notch at 2, 64, 3, lets a sent-out Pokémon be checked against the
        // world of the player it names.
        val nether = TestHost.server.addWorld(class_5321(class_2960("minecraft", "the_nether")), class_2960("minecraft", "nether_wastes"))
        val notch = class_3222(nether, "Notch", 0).apply { method_23327(2.0, 64.0, 3.0) }
        TestHost.server.join(notch)
        try {
            // Each round reads which player the texts name, so repeating the release checks that
            // choice many times.
            repeat(20) {
                // clear empties only the main world, so the nether is emptied here by hand.
                nether.entities.clear()
                release(pokemon("Eevee"))
                // The named player is the line after "Near By:" in Steve's text.
                val named = listOf(steve, alex, notch).single { it.method_5477().string == steve.messages.single().substringAfter("Near By:").lines()[1].trim() }
                val sentOut = named.method_37908().entities.single() as PokemonEntity
                assertTrue(sentOut.method_37908() === named.method_37908() && named.method_19538().method_1022(sentOut.method_19538()) <= 15.0)
                assertTrue(TestHost.nextPost()!!.contains("\"name\":\"Newly Spawned Nearby:\",\"value\":\"${named.method_5477().string}\""))
            }
        } finally {
            // Notch leaves the player list even when a check fails, so later tests see only Steve
            // and Alex online.
            TestHost.server.method_3760().method_14571().remove(notch)
        }
    }
}
