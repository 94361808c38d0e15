// A stand-in for the app's REST API server (api/Webservice), not the real one: a small in-memory
// HTTP server written from the app's own calls, for the start command and the tests. It speaks the
// app's JSON (the app's own data classes through the app's Gson) and keeps everything in the
// fields below; nothing is canned, every answer comes from what earlier calls stored.
package apiserver

import com.elvaria.biletam.dagger.DataModule
import com.elvaria.biletam.data.Subscription
import com.elvaria.biletam.data.Ticket
import com.elvaria.biletam.data.User
import com.elvaria.biletam.data.UserType
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Calendar
import java.util.Date
import java.util.UUID
import javax.imageio.ImageIO

/**
 * Serves `http://127.0.0.1:<free port>/api/v4/` once started. The category tree (a category
 * filter also matches sub-categories) is read from the category rows of the shipped SQL.
 */
class ApiServer(sqlFile: File = File("src/main/sql/biletam.sql")) {

    /** Users by id, kept without a token; guests have a null typeId. */
    val users = mutableMapOf<Int, User>()
    /** Registered accounts: (type_id, the provider's uid) to user id. */
    val accounts = mutableMapOf<Pair<Int, String>, Int>()
    /** Live sessions: token to user id. */
    val sessions = mutableMapOf<String, Int>()
    val tickets = mutableMapOf<Int, Ticket>()
    /** Uploaded images by the file name the server gave them. */
    val images = mutableMapOf<String, ByteArray>()
    /** Subscriptions by user id. */
    val subscriptions = mutableMapOf<Int, Subscription>()
    /** Sub-category ids by parent id. */
    val categoryChildren: Map<Int, List<Int>> = (if (sqlFile.isFile) sqlFile.readLines() else emptyList())
        .mapNotNull { CATEGORY_ROW.find(it) }
        .groupBy({ it.groupValues[2].toInt() }, { it.groupValues[1].toInt() })

    private var lastTicketId = 0
    private var lastSubscriptionId = 0
    private val gson = DataModule().provideGson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/api/v4/"

    init {
        System.setProperty("java.awt.headless", "true")
        ImageIO.setUseCache(false)
        server.createContext("/api/v4/") { handle(it) }
    }

    fun start(): ApiServer = apply { server.start() }

    fun stop() = server.stop(0)

    private class Reply(val code: Int, val type: String, val body: ByteArray)

    private class ApiError(val code: Int, message: String) : Exception(message)

    private fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)

    private fun json(value: Any?, code: Int = 200) =
        Reply(code, "application/json; charset=utf-8", gson.toJson(value).toByteArray())

    private fun handle(exchange: HttpExchange) {
        try {
            val reply = try {
                route(exchange)
            } catch (e: ApiError) {
                json(mapOf("message" to e.message), e.code)
            } catch (e: Exception) {
                // unreadable JSON, number or date
                json(mapOf("message" to "Неверный запрос"), 400)
            }
            exchange.responseHeaders.set("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.code, reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        } finally {
            exchange.close()
        }
    }

    private fun route(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path.removePrefix("/api/v4/").trim('/').split('/')
        // numbers in the path are ids: "DELETE tickets/7" is the route "DELETE tickets/{id}"
        val route = exchange.requestMethod + " " + path.joinToString("/") { if (it.toIntOrNull() != null) "{id}" else it }
        val id = path.firstNotNullOfOrNull { it.toIntOrNull() }
        val query = params(exchange.requestURI.rawQuery)
        val body = exchange.requestBody.readBytes()

        when (route) {
            "POST users/signin" -> return signIn(params(String(body)))
            "GET images" -> return image(
                images[query["file"]] ?: fail(404, "Изображение не найдено"),
                query["width"]?.toIntOrNull(), query["height"]?.toIntOrNull()
            )
        }

        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val userId = sessions[token] ?: fail(401, "Требуется вход")

        return when (route) {
            "POST users/{id}/logout" -> {
                if (id != userId) fail(403, "Нельзя завершить чужой сеанс")
                sessions.remove(token)
                json("Сеанс завершён")
            }
            "GET tickets" -> json(findTickets(query))
            "GET tickets/{id}" -> json(tickets[id] ?: fail(404, "Билет не найден"))
            "POST tickets" -> {
                val ticket = gson.fromJson(String(body), Ticket::class.java).copy(id = ++lastTicketId, userId = userId)
                tickets[ticket.id!!] = ticket
                json(ticket)
            }
            "PUT tickets" -> {
                val ticket = gson.fromJson(String(body), Ticket::class.java)
                checkOwner(ticket.id, userId)
                tickets[ticket.id!!] = ticket.copy(userId = userId)
                json("Билет сохранён")
            }
            "DELETE tickets/{id}" -> {
                checkOwner(id, userId)
                tickets.remove(id)
                json("Билет удалён")
            }
            "POST images" -> {
                val (fileName, bytes) = formPart(body, exchange.requestHeaders.getFirst("Content-Type"), "image")
                    ?: fail(400, "Нет изображения в запросе")
                val ext = fileName?.substringAfterLast('.', "")?.takeIf { it.matches(Regex("[A-Za-z0-9]{1,5}")) } ?: "jpg"
                val name = "${UUID.randomUUID()}.$ext"
                images[name] = bytes
                json(name)
            }
            "DELETE images" -> {
                val removed = query["files"].orEmpty().split(",").count { images.remove(it) != null }
                json("Удалено изображений: $removed")
            }
            "POST subscriptions" -> {
                val form = params(String(body))
                val subscription = subscriptions[userId]?.copy(token = form["token"])
                    ?: Subscription(++lastSubscriptionId, userId, false, null, null, form["token"], null)
                subscriptions[userId] = subscription
                json(subscription)
            }
            "PUT subscriptions" -> {
                val subscription = gson.fromJson(String(body), Subscription::class.java)
                subscriptions[userId] = subscription.copy(id = subscriptions[userId]?.id ?: ++lastSubscriptionId, userId = userId)
                json("Подписка сохранена")
            }
            else -> fail(404, "Неизвестный запрос")
        }
    }

    /**
     * `user_id` alone (AuthInterceptor): that user, a guest made under that id when unknown.
     * Otherwise a Google or VK account (`type_id`, `uid`, `token`, `name`, `email`): its user, made
     * on the first sign-in. Either way with a new session token.
     */
    private fun signIn(form: Map<String, String>): Reply {
        val user = if ("type_id" !in form && "user_id" in form) {
            val id = form.getValue("user_id").toInt()
            users.getOrPut(id) { User(id, null, null, null, null) }
        } else {
            val typeId = form["type_id"]?.toIntOrNull()?.takeIf { it in UserType.values().indices }
                ?: fail(400, "Неизвестный способ входа")
            val uid = form["uid"].orEmpty()
            if (uid.isEmpty() || form["token"].isNullOrEmpty())
                fail(400, "Вход не подтверждён: нет токена или идентификатора аккаунта")
            val known = accounts[typeId to uid]?.let { users[it] }
            val id = known?.id ?: ((users.keys.maxOrNull() ?: 0) + 1)
            User(id, typeId, form["name"]?.ifEmpty { null } ?: known?.name, form["email"]?.ifEmpty { null } ?: known?.email, null)
                .also { users[id] = it; accounts[typeId to uid] = id }
        }
        val token = UUID.randomUUID().toString()
        sessions[token] = user.id
        return json(user.copy(token = token))
    }

    private fun checkOwner(ticketId: Int?, userId: Int) {
        val ticket = tickets[ticketId] ?: fail(404, "Билет не найден")
        if (ticket.userId != userId) fail(403, "Это чужой билет")
    }

    /**
     * The filter keys the app sends (SearchViewModel, HomeViewModel), newest first, one page.
     * Ids are comma-separated; dates are in the app's Gson format and date_to names its whole day;
     * a ticket matches a date range when its period (date to expiry date) meets it.
     */
    private fun findTickets(query: Map<String, String>): List<Ticket> {
        val page = query["page"]?.toInt() ?: 1
        val perPage = query["per_page"]?.toInt() ?: 50
        val userId = query["user_id"]?.toInt()
        val categories = query["category_ids"]?.let { withSubCategories(ids(it).map(Long::toInt)) }
        val cities = query["city_ids"]?.let { ids(it) }
        val from = query["date_from"]?.let { date(it) }
        val to = query["date_to"]?.let { Calendar.getInstance().apply { time = date(it); add(Calendar.DAY_OF_MONTH, 1) }.time }
        val typeId = query["type_id"]?.toInt()
        val free = query["free"] == "true"
        val discount = query["discount"] == "true"

        return tickets.values.filter { t ->
            (userId == null || t.userId == userId) &&
                (categories == null || t.categoryId in categories) &&
                (cities == null || t.cityId in cities) &&
                (from == null || (t.expiryDate ?: t.date)?.before(from) != true) &&
                (to == null || t.date?.before(to) != false) &&
                (typeId == null || t.typeId == typeId) &&
                (!free || t.price == 0.0) &&
                (!discount || t.buyPrice.let { it != null && t.price >= 0 && t.price < it })
        }.sortedByDescending { it.id }.drop((page - 1) * perPage).take(perPage)
    }

    private fun ids(text: String) = text.split(",").filter { it.isNotBlank() }.map { it.trim().toLong() }.toSet()

    private fun withSubCategories(ids: List<Int>): Set<Int> {
        val all = ids.toMutableSet()
        var level = ids
        while (level.isNotEmpty())
            level = level.flatMap { categoryChildren[it].orEmpty() }.filter { all.add(it) }
        return all
    }

    // read by the app's own Gson date format
    private fun date(text: String): Date = gson.fromJson(gson.toJson(text), Date::class.java)

    /**
     * The stored bytes, scaled down to fit width x height when both are given; unscaled when the
     * image can't be decoded or re-encoded.
     */
    private fun image(bytes: ByteArray, width: Int?, height: Int?): Reply {
        val input = ImageIO.createImageInputStream(ByteArrayInputStream(bytes))
        val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull()
            ?: return Reply(200, "application/octet-stream", bytes)
        val format = reader.formatName.lowercase()
        val reply = Reply(200, "image/$format", bytes)
        if (width == null || height == null || width <= 0 || height <= 0) return reply
        return try {
            reader.input = input
            val image = reader.read(0)
            val scale = minOf(width.toDouble() / image.width, height.toDouble() / image.height)
            if (scale >= 1) return reply
            val scaled = BufferedImage(
                maxOf(1, (image.width * scale).toInt()), maxOf(1, (image.height * scale).toInt()),
                if (image.colorModel.hasAlpha()) BufferedImage.TYPE_INT_ARGB else BufferedImage.TYPE_INT_RGB
            )
            scaled.createGraphics().run {
                setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
                drawImage(image, 0, 0, scaled.width, scaled.height, null)
                dispose()
            }
            val out = ByteArrayOutputStream()
            if (ImageIO.write(scaled, format, out)) Reply(200, reply.type, out.toByteArray()) else reply
        } catch (e: Exception) {
            reply
        }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }

    /**
     * The named part of a multipart/form-data body: its file name and its bytes. Every delimiter
     * is "CRLF--boundary" (the body's first one lacks the CRLF, so one is put in front); a part is
     * its headers, a blank line and its content.
     */
    private fun formPart(body: ByteArray, contentType: String?, name: String): Pair<String?, ByteArray>? {
        val boundary = contentType?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"')
        if (boundary.isNullOrEmpty()) return null
        val data = "\r\n".toByteArray() + body
        val delimiter = "\r\n--$boundary".toByteArray()
        var at = data.find(delimiter, 0)
        while (at >= 0) {
            val partStart = at + delimiter.size + 2
            val next = data.find(delimiter, partStart)
            if (next < 0) return null
            val headersEnd = data.find("\r\n\r\n".toByteArray(), partStart)
            if (headersEnd in 0 until next) {
                val headers = String(data, partStart, headersEnd - partStart)
                if (Regex("""[;\s]name="$name"""").containsMatchIn(headers))
                    return Regex("""filename="([^"]*)"""").find(headers)?.groupValues?.get(1) to
                        data.copyOfRange(headersEnd + 4, next)
            }
            at = next
        }
        return null
    }

    private fun ByteArray.find(what: ByteArray, from: Int): Int =
        (from..size - what.size).firstOrNull { i -> what.indices.all { this[i + it] == what[it] } } ?: -1

    companion object {
        /** `INSERT INTO category (id, name, alt_name, parent_id) VALUES (5, 'Рок', NULL, 1);` */
        private val CATEGORY_ROW = Regex(
            """^\s*INSERT\s+INTO\s+"?category"?\s*\(\s*id\s*,\s*name\s*,\s*alt_name\s*,\s*parent_id\s*\)\s*VALUES\s*\(\s*(\d+)\s*,.*,\s*(\d+)\s*\)\s*;?\s*$""",
            RegexOption.IGNORE_CASE
        )
    }
}
