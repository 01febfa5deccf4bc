/*
 * Stand-in for the presentation program on the computer (the host) that the app remote-controls;
 * that program can't be had here. It keeps a real presentation of the songs in a JSON file and
 * changes it by the commands that the paired remotes send: a WebSocket server for pairing, commands
 * and state pushes, and a UDP responder that answers the app's discovery datagram.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="stubs/songs.json [--port N] [--name NAME]
 *        [--approve MODE | --reject REASON]"
 * Typed lines: approve MODE, reject REASON (answer the remotes waiting for approval),
 *              mode MODE (changes the mode of the paired remotes), drop (closes their links).
 */
package presenterhost

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

/** A slide; a slide with a colour (such as "#2E7D32") gets a thumbnail of that colour. */
@Serializable
class Slide(val title: String, val body: String = "", val color: String? = null)

@Serializable
class Song(val id: String, val title: String, val artist: String = "", val slides: List<Slide>)

/** The data file: the songs, and the setlist as song ids under its title. */
@Serializable
class Library(val songs: List<Song>, val setlistTitle: String = "", val setlist: List<String> = emptyList())

/** A remote that said hello; mode stays null until the host approves it. */
class Remote(val clientId: String, val clientName: String, val rememberMe: Boolean, var mode: String? = null)

const val DISCOVERY_PORT = 9847

class PresenterHost(
    private val library: Library,
    port: Int = 9847,
    private val hostName: String = "Presenter Host",
    /** A line such as "approve normal" or "reject Busy" that answers every hello; null waits for a typed one. */
    private val autoAnswer: String? = null,
) : WebSocketServer(InetSocketAddress("127.0.0.1", port)) {

    private val id = UUID.randomUUID().toString()
    private val started = CountDownLatch(1)
    private val discovery = DatagramSocket(InetSocketAddress("127.0.0.1", DISCOVERY_PORT))
    private val remembered = mutableMapOf<String, String>()
    private val setlist = library.setlist.mapNotNull { id -> library.songs.find { it.id == id } }
    private val thumbnails = library.songs.flatMap { it.slides }.mapNotNull { s -> s.color?.let { s to png(it) } }.toMap()

    /** Every message received from the remotes, in order. */
    val received = CopyOnWriteArrayList<String>()

    private var song = setlist.firstOrNull() ?: library.songs.first()
    private var slide = 0
    private var blackout = false
    private var textOverlay = true
    private var ndiStreaming = false

    init {
        isReuseAddr = true
    }

    /** Starts the server and the discovery responder, and returns once they listen. */
    fun open(): PresenterHost {
        start()
        started.await(10, TimeUnit.SECONDS)
        return this
    }

    override fun onStart() {
        Thread { answerDiscovery() }.apply { isDaemon = true }.start()
        println("$hostName listening on ws://127.0.0.1:$port, discovery on UDP $DISCOVERY_PORT")
        started.countDown()
    }

    override fun stop(timeout: Int, closeMessage: String) {
        discovery.close()
        super.stop(timeout, closeMessage)
    }

    private fun answerDiscovery() {
        val buffer = ByteArray(2048)
        while (!discovery.isClosed) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                discovery.receive(packet)
            } catch (e: Exception) {
                return
            }
            val text = String(packet.data, 0, packet.length)
            println("< $text from ${packet.socketAddress}")
            if (runCatching { type(Json.parseToJsonElement(text).jsonObject) }.getOrNull() != "discover") continue
            val announce = buildJsonObject {
                put("type", "announce"); put("id", id); put("name", hostName); put("port", port)
            }.toString().toByteArray()
            discovery.send(DatagramPacket(announce, announce.size, packet.socketAddress))
        }
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = Unit

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        println("${conn.getAttachment<Remote>()?.clientName ?: "a remote"} left ($code)")
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        println("error: ${ex.message}")
    }

    @Synchronized
    override fun onMessage(conn: WebSocket, message: String) {
        println("< $message")
        received += message
        val msg = runCatching { Json.parseToJsonElement(message).jsonObject }.getOrNull() ?: return
        when {
            type(msg) == "hello" -> hello(conn, msg)
            conn.getAttachment<Remote>()?.mode != null -> command(msg)
        }
    }

    private fun hello(conn: WebSocket, msg: JsonObject) {
        val remote = Remote(text(msg, "clientId"), text(msg, "clientName"), msg["rememberMe"]?.jsonPrimitive?.boolean == true)
        conn.setAttachment(remote)
        send(conn, buildJsonObject { put("type", "pending") })
        val knownMode = remembered[remote.clientId]
        when {
            knownMode != null -> approve(conn, knownMode)
            autoAnswer != null -> answer(conn, autoAnswer)
            else -> println("${remote.clientName} asks to pair: type approve MODE or reject REASON")
        }
    }

    private fun answer(conn: WebSocket, line: String) {
        val (word, rest) = split(line)
        if (word == "approve") approve(conn, rest.ifEmpty { "normal" })
        else {
            send(conn, buildJsonObject { put("type", "rejected"); put("reason", rest.ifEmpty { "Rejected" }) })
            conn.close()
        }
    }

    private fun approve(conn: WebSocket, mode: String) {
        val remote = conn.getAttachment<Remote>()
        remote.mode = mode
        if (remote.rememberMe) remembered[remote.clientId] = mode
        send(conn, buildJsonObject { put("type", "approved"); put("mode", mode); put("hostName", hostName) })
    }

    /** Carries out a typed line. */
    @Synchronized
    fun handleLine(line: String) {
        val (word, rest) = split(line)
        when (word) {
            "approve", "reject" -> waiting().forEach { answer(it, line) }
            "mode" -> paired().forEach {
                val remote = it.getAttachment<Remote>()
                remote.mode = rest
                if (remote.rememberMe) remembered[remote.clientId] = rest
                send(it, buildJsonObject { put("type", "modeChanged"); put("mode", rest) })
            }
            "drop" -> paired().forEach { it.close() }
            "" -> Unit
            else -> println("commands: approve MODE, reject REASON, mode MODE, drop")
        }
    }

    private fun command(msg: JsonObject) {
        when (text(msg, "command")) {
            "getState" -> Unit
            "next" -> move(1)
            "previous" -> move(-1)
            "goToSlide" -> msg["slideIndex"]?.jsonPrimitive?.int?.takeIf { it in song.slides.indices }?.let { slide = it }
            "selectSong" -> library.songs.find { it.id == text(msg, "title") }?.let { song = it; slide = 0 }
            "textOverlay" -> textOverlay = !textOverlay
            "blackout" -> blackout = !blackout
            "ndiStart" -> ndiStreaming = true
            "ndiStop" -> ndiStreaming = false
            else -> return
        }
        push(state())
    }

    /** One slide on or back; past the song's end or start it goes on into the setlist's next or previous song. */
    private fun move(step: Int) {
        val target = slide + step
        if (target in song.slides.indices) {
            slide = target
            return
        }
        val other = setlist.getOrNull(setlist.indexOf(song).takeIf { it >= 0 }?.plus(step) ?: -1) ?: return
        song = other
        slide = if (step > 0) 0 else other.slides.lastIndex
    }

    /** Sends a message to every paired remote. */
    fun push(message: String) = paired().forEach { it.send(message) }

    private fun state() = buildJsonObject {
        put("type", "state")
        put("currentSlide", slideJson(slide))
        put("nextSlide", if (slide + 1 < song.slides.size) slideJson(slide + 1) else JsonNull)
        put("songTitle", song.title)
        put("songs", summaries(library.songs))
        put("setlist", summaries(setlist))
        put("setlistTitle", library.setlistTitle)
        put("isLive", true)
        put("isBlackout", blackout)
        put("showTextOverlay", textOverlay)
        put("ndiStreaming", ndiStreaming)
    }.toString()

    private fun slideJson(index: Int) = buildJsonObject {
        val s = song.slides[index]
        put("title", s.title)
        put("body", s.body)
        put("index", index)
        thumbnails[s]?.let { put("thumbnailBase64", it) }
    }

    private fun summaries(songs: List<Song>) = buildJsonArray {
        songs.forEach { s ->
            add(buildJsonObject {
                put("id", s.id)
                put("title", s.title)
                put("artist", s.artist)
                put("firstSlide", s.slides.firstOrNull()?.body.orEmpty())
            })
        }
    }

    private fun paired() = connections.filter { it.getAttachment<Remote>()?.mode != null }

    private fun waiting() = connections.filter { it.getAttachment<Remote>()?.let { remote -> remote.mode == null } == true }

    private fun send(conn: WebSocket, message: JsonObject) = conn.send(message.toString())

    private fun type(msg: JsonObject) = msg["type"]?.jsonPrimitive?.content

    private fun text(msg: JsonObject, key: String) = msg[key]?.jsonPrimitive?.content.orEmpty()

    private fun split(line: String): Pair<String, String> =
        line.trim().split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" }.trim() }

    /** A small PNG of one colour, Base64-encoded. */
    private fun png(color: String): String {
        val image = BufferedImage(32, 18, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = Color.decode(color); fillRect(0, 0, 32, 18); dispose() }
        val out = ByteArrayOutputStream()
        ImageIO.write(image, "png", out)
        return Base64.getEncoder().encodeToString(out.toByteArray())
    }
}

fun loadLibrary(file: File): Library = Json { ignoreUnknownKeys = true }.decodeFromString(file.readText())

fun main(args: Array<String>) {
    var file = "stubs/songs.json"
    var port = 9847
    var name = "Presenter Host"
    var answer: String? = null
    val rest = args.iterator()
    while (rest.hasNext()) {
        when (val arg = rest.next()) {
            "--port" -> port = rest.next().toInt()
            "--name" -> name = rest.next()
            "--approve" -> answer = "approve ${rest.next()}"
            "--reject" -> answer = "reject ${rest.next()}"
            else -> file = arg
        }
    }
    val host = PresenterHost(loadLibrary(File(file)), port, name, answer).open()
    generateSequence(::readLine).forEach(host::handleLine)
    host.stop(1000)
}
