/*
 * Drives the mod end to end through the shared TestHost. Each test rewrites the config and reloads
 * it from the console, fires one game event through ExampleServer, then checks the texts players
 * received or the body DiscordStandIn got. TestHost starts the server once for all tests, so
 * messages, posts and world entities carry over until configure or clear empties them. A test must
 * therefore configure before it fires its event.
 */
package ca.eldevel.cobblecast

import ca.eldevel.cobblecast.TestHost.alex
import ca.eldevel.cobblecast.TestHost.configure
import ca.eldevel.cobblecast.TestHost.pokemon
import ca.eldevel.cobblecast.TestHost.steve
import com.google.gson.JsonParser
import host.ExampleServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JobsTest {
    /**
     * Steve captures a legendary Mewtwo, and the tests watch Alex, who only sees what is
     * broadcast.
     */
    private fun capture() = ExampleServer.capture(steve, pokemon("Mewtwo", "legendary"))

    @Test
    fun `start creates every default, keeps a file's values with its missing keys written back, and falls back on a malformed or empty file`() {
        // Only messages, posts and entities are emptied here; the start log and createdOnStart
        // were taken once when TestHost started, before any test ran.
        TestHost.clear()
        assertTrue(TestHost.startLog.contains("Starting up CobbleCast by ExampleAuthor 2.0.7"))
        val created = JsonParser.parseString(TestHost.createdOnStart).asJsonObject
        assertEquals(setOf("webHookConfig", "spawnConfig", "captureConfig", "faintedConfig", "releaseConfig", "langConfig"), created.keySet())
        assertTrue(created.getAsJsonObject("captureConfig").get("isLegendaryEnable").asBoolean)
        assertEquals(2, created.getAsJsonObject("releaseConfig").get("hasHighIvsCount").asInt)

        // The file holds one key. After the reload, the written file has every default section,
        // keeps that key, and writes isShinyEnable back in as true.
        TestHost.write("""{"captureConfig": {"toggleCapMessage": true}}""")
        TestHost.reload()
        val written = TestHost.writtenConfig()
        assertEquals(created.keySet(), written.keySet())
        assertTrue(written.getAsJsonObject("captureConfig").get("toggleCapMessage").asBoolean)
        assertTrue(written.getAsJsonObject("captureConfig").get("isShinyEnable").asBoolean)
        capture()
        assertEquals(1, alex.messages.size)

        // Truncated JSON makes the reload write the defaults back in full. With toggleCapMessage
        // back to its default of false, Alex hears nothing.
        TestHost.write("""{"captureConfig": {"toggleCapMessage": tru""")
        TestHost.reload()
        assertEquals(created, TestHost.writtenConfig())
        capture()
        assertTrue(alex.messages.isEmpty())

        // An empty file is handled the same way as the truncated one.
        TestHost.write("")
        TestHost.reload()
        assertEquals(created, TestHost.writtenConfig())
    }

    @Test
    fun `reload applies an edit and answers the console, and a level-0 player is refused`() {
        // With no values, the defaults are written and reloaded, so toggleCapMessage starts as
        // false and the edit below sits only on disk.
        configure()
        TestHost.write(TestHost.createdOnStart.replace("\"toggleCapMessage\": false", "\"toggleCapMessage\": true"))
        // Alex has op level 0, so the reload word's requirement fails and he sees only the
        // unknown-command text.
        TestHost.server.execute(alex.getCommandSource(), "cobblecast reload")
        assertEquals(listOf("Unknown or incomplete command"), alex.messages)
        // Alex's list stays at that one text, so the capture was not announced and the edit was
        // not applied; the console reload that follows does apply it.
        capture()
        assertEquals(1, alex.messages.size)

        TestHost.server.execute(ExampleServer.console, "cobblecast reload")
        assertEquals(listOf("[CobbleCast] config Was Reloaded"), ExampleServer.console.messages)
        capture()
        assertTrue(alex.messages.last().contains("Mewtwo"))
    }

    @Test
    fun `a capture reaches every online player and its embed reaches Discord, after which the webhook's thread ends`() {
        configure("captureConfig.toggleCapMessage" to true, "webHookConfig.discordCapHook" to true,
            "webHookConfig.capURL" to "https://discord.com/api/webhooks/1/capture")
        capture()
        for (player in listOf(steve, alex)) {
            val message = player.messages.single()
            assertTrue(message.contains("Legendary") && message.contains("Captured") && message.contains("Mewtwo") && message.contains("Steve"), message)
        }
        // nextPost waits up to ten seconds for DiscordStandIn to receive the embed.
        val post = TestHost.nextPost()!!
        assertTrue(post.contains("Pokémon Captured: Mewtwo") && post.contains("\"value\":\"Steve\""), post)
        // Threads are counted by name; checking up to 50 times at 100 ms gives the webhook's
        // thread five seconds to end.
        val webhookThreads = { Thread.getAllStackTraces().keys.count { it.name.startsWith("Webhook-RateLimit") } }
        repeat(50) { if (webhookThreads() > 0) Thread.sleep(100) }
        assertEquals(0, webhookThreads())
    }

    @Test
    fun `a wild Pokémon that faints is announced to the players of the battle`() {
        configure("faintedConfig.toggleFaintedMessage" to true, "faintedConfig.isFaintedNormalEnable" to true)
        // Only Steve is passed as the battle's player, and Alex, who is outside the battle, gets
        // nothing.
        ExampleServer.faint(steve, pokemon("Rattata"))
        assertTrue(steve.messages.single().contains("Fainted"))
        assertTrue(alex.messages.isEmpty())
    }

    @Test
    fun `a spawn reaches every player in its world with its biome and nearest player`() {
        configure("spawnConfig.toggleSpawnMessage" to true)
        ExampleServer.spawn(TestHost.world, pokemon("Pikachu").apply { shiny = true }, 6.0, 8.0)
        for (player in listOf(steve, alex)) {
            val message = player.messages.single()
            assertTrue(message.contains("Spawned") && message.contains("Plains") && message.contains("Steve"), message)
        }
    }

    @Test
    fun `a release with high IVs is announced to every online player`() {
        configure("releaseConfig.toggleReleaseMessage" to true, "releaseConfig.isReleaseNormalEnable" to true)
        // The default IVs from TestHost.pokemon (31, 30, 29, 12, 8, 20) meet the default
        // hasHighIvsCount of 2.
        ExampleServer.release(alex, pokemon("Eevee"))
        for (player in listOf(steve, alex)) {
            assertTrue(player.messages.single().contains("Released"))
        }
    }
}
