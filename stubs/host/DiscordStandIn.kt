// Stand-in for Discord, which can't be reached here: a tunnel proxy on this machine with a certificate for
// discord.com, to which start() points the JVM, so the webhook library's posts arrive here. Each post's JSON is
// printed and kept, and answered with the message that it creates, as Discord does.
package host

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.security.KeyStore
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object DiscordStandIn {
    val posts = LinkedBlockingQueue<String>()
    private val server = MockWebServer()
    private val messageIds = AtomicLong()

    fun start() {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.OFF
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("discord.com").build()
        val trustStore = File.createTempFile("discord", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("discord.com", certificate.certificate)
            trustStore.outputStream().use { store(it, "changeit".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")

        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                request.method != "CONNECT" -> answer(request)
                request.requestLine.startsWith("CONNECT discord.com:") -> peek()
                else -> MockResponse().setResponseCode(403)
            }

            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        }
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        server.start()
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
    }

    /** Waits until no request has come in for a second, so that the posts under way have arrived. */
    fun awaitQuiet() {
        do {
            val seen = server.requestCount
            Thread.sleep(1000)
        } while (server.requestCount != seen)
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val json = request.body.readUtf8()
        println("[discord ${request.path?.substringBefore('?')}] $json")
        posts.add(json)
        val post = JsonParser.parseString(json).asJsonObject
        val embeds = post.getAsJsonArray("embeds") ?: JsonArray()
        // Discord answers with image sizes that it measures itself; the stand-in fetches no image.
        embeds.forEach { it.asJsonObject.remove("thumbnail") }
        val message = JsonObject().apply {
            addProperty("id", messageIds.incrementAndGet().toString())
            addProperty("channel_id", "1")
            add("author", JsonObject().apply {
                addProperty("id", request.requestUrl!!.pathSegments.dropLast(1).last())
                addProperty("username", post.get("username")?.asString ?: "")
                addProperty("discriminator", "0000")
                addProperty("bot", true)
            })
            addProperty("content", post.get("content")?.asString ?: "")
            addProperty("tts", post.get("tts")?.asBoolean ?: false)
            addProperty("mention_everyone", false)
            add("mentions", JsonArray())
            add("mention_roles", JsonArray())
            add("embeds", embeds)
            add("attachments", JsonArray())
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(message.toString())
    }
}
