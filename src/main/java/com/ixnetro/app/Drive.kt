/*
 * A client of the Drive v3 REST calls for the one sync file (SYNC_FILE) in the appDataFolder
 * space: find it by name, download it, create or update it. The base URL is the setting
 * "ixnetro.drive" (a system property) so that runs here reach the stub Drive server.
 */
package com.ixnetro.app

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object Drive {
    val base: String get() = System.getProperty("ixnetro.drive") ?: "https://www.googleapis.com"

    private fun call(token: String, method: String, path: String, type: String? = null, body: String? = null): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        try {
            c.connectTimeout = 10000; c.readTimeout = 20000
            c.setRequestProperty("Authorization", "Bearer $token")
            // HttpURLConnection has no PATCH; Drive takes it as an override header.
            if (method == "PATCH") { c.requestMethod = "POST"; c.setRequestProperty("X-HTTP-Method-Override", "PATCH") }
            else c.requestMethod = method
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", type)
                c.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = c.responseCode
            if (code !in 200..299) throw IOException("drive_http_$code")
            return c.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
        } finally { c.disconnect() }
    }

    fun findId(token: String): String? {
        val q = URLEncoder.encode("name = '$SYNC_FILE'", "UTF-8")
        val files = JSONObject(call(token, "GET", "/drive/v3/files?spaces=appDataFolder&fields=files(id,name)&q=$q"))
            .optJSONArray("files") ?: return null
        return if (files.length() > 0) files.getJSONObject(0).getString("id") else null
    }

    fun read(token: String, id: String): JSONObject = JSONObject(call(token, "GET", "/drive/v3/files/$id?alt=media"))

    fun write(token: String, fileId: String?, text: String) {
        if (fileId != null) {
            call(token, "PATCH", "/upload/drive/v3/files/$fileId?uploadType=media", "application/json", text)
            return
        }
        val b = "ixnetro_part"
        val meta = JSONObject().put("name", SYNC_FILE).put("parents", org.json.JSONArray().put("appDataFolder"))
        val body = "--$b\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n$meta\r\n" +
            "--$b\r\nContent-Type: application/json\r\n\r\n$text\r\n--$b--\r\n"
        call(token, "POST", "/upload/drive/v3/files?uploadType=multipart", "multipart/related; boundary=$b", body)
    }
}
