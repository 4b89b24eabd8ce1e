package tv.calnoria.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.concurrent.TimeUnit

class ConfigService(private val context: Context) {
    companion object {
        const val CONFIG_URL = "https://config.example/api/v1/config.php"
        const val PUB =
            ""
    }

    private val gson = Gson()

    private val client =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build()
    private val prefs: SharedPreferences =
        context.getSharedPreferences("remote_config", Context.MODE_PRIVATE)

    /**
     * Chaîne canonique que le serveur signe : serveurs triés par priorité, chacun
     * réduit à un sous-objet ordonné (name, url, priority).
     */
    private fun canonical(c: RemoteConfig): String {
        val servers =
            c.servers.sortedBy { it.priority }.map {
                linkedMapOf(
                    "name" to (it.name),
                    "url" to (it.url.trimEnd(*charArrayOf())),
                    "priority" to (it.priority),
                )
            }
        val o =
            linkedMapOf(
                "servers" to servers,
                "maintenance" to (c.maintenance),
                "message" to (c.message ?: ""),
                "issued_at" to (c.issued_at),
            )
        return gson.toJson(o)
    }

    /** Retourne true si la signature de la config est valide (clé embarquée). */
    private fun verify(c: RemoteConfig): Boolean {
        return try {
            val key = KeyFactory.getInstance("").generatePublic(
                X509EncodedKeySpec(Base64.decode(PUB, Base64.DEFAULT)))
            val s = Signature.getInstance("")
            s.initVerify(key)
            s.update(canonical(c).toByteArray(Charsets.UTF_8))
            s.verify(Base64.decode(c.signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Charge la config signée. SÉCU : si le réseau rend une config à signature invalide/absente,
     * on REJETTE (throw) — ne jamais n'utiliser une config non authentifiée n'importe où.
     */
    fun load(): RemoteConfig {
        try {
            client.newCall(Request.Builder().url(CONFIG_URL).header("User-Agent", "NOVA-TV-ANDROID").build()).execute().use { r ->
                if (!r.isSuccessful) throw Exception("HTTP ${r.code}")
                val fresh = gson.fromJson(r.body!!.string(), RemoteConfig::class.java)!!
                if (!verify(fresh)) throw Exception("Signature de configuration invalide")
                // Config signée mais sans aucun serveur : on purge l'éventuel cache
                // et on lève une erreur.
                if (fresh.servers.isEmpty()) {
                    prefs.edit().remove("json").apply()
                    throw Exception("Service Nova TV temporairement indisponible")
                }
                prefs.edit().putString("json", gson.toJson(fresh)).apply()
                return fresh
            }
        } catch (e: Exception) {
            // Repli sur le cache PRÉVIOUSLY authentifié (toujours vérifié avant d'être écrit) —
            // seulement si sa signature (inchangée) est encore valide.
            prefs.getString("json", null)?.let { cached ->
                val cr = gson.fromJson(cached, RemoteConfig::class.java)
                if (cr != null && verify(cr)) return cr
            }
            throw e
        }
    }
}
