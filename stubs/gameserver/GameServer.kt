// Stand-in for the game's server (not rebuilt): HTTPS on 127.0.0.1:443, keyed by the JVM's trust store (stubs/keystore.p12).
package gameserver

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object GameServer {

    const val PATTERN = "https://wx\\.tenpay\\.com/.*"
    @Volatile var loginQuery = ""
    @Volatile var loginHeaders = Headers()
    @Volatile var deviceInfo = ""

    fun gameUrl(playerId: String?) = "https://game.sample-games.example/play?playerId=$playerId"

    // Once per JVM: each Robolectric sandbox has its own copy of this object
    fun start() {
        if (System.setProperty("gameserver.started", "true") != null) return
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keys = KeyStore.getInstance(File(System.getProperty("javax.net.ssl.trustStore")), password)
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers
        val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        server.createContext("/XunYouTianJieChuanQi/Login") {
            loginQuery = it.requestURI.rawQuery
            loginHeaders = it.requestHeaders
            val playerId = Regex("playerId=([^&]*)").find(loginQuery)?.groupValues?.get(1)
            if (!Regex("playerSSign=[^&]").containsMatchIn(loginQuery)) reply(it, 403, "no signature")
            else if (!Regex("ts=\\d+&").containsMatchIn(loginQuery)) reply(it, 200, """{"msg":"bad ts"}""")
            else reply(it, 200, """{"data":{"url":"${gameUrl(playerId)}"}}""")
        }
        server.createContext("/Android/weixin_reg.html") { reply(it, 200, PATTERN) }
        server.createContext("/Android/device_info") {
            deviceInfo = it.requestBody.readBytes().decodeToString()
            reply(it, 200, "{}")
        }
        server.start()
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        exchange.sendResponseHeaders(code, 0)
        exchange.responseBody.use { it.write(body.toByteArray()) }
    }
}
