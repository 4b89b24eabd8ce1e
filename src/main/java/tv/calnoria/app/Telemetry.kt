package tv.calnoria.app

import android.util.Log

/** Local log of the login steps; nothing leaves the device. */
class Telemetry {
    fun event(name: String, detail: String = "") {
        Log.i("Telemetry", if (detail.isEmpty()) name else "$name: $detail")
    }
}
