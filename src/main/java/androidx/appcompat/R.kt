package androidx.appcompat

/** This app's R8-merged helpers under a borrowed name (not the library's R). */
object R {
    object color {
        /** Puts [key] with [value], null included, so the key set stays the same. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun f(map: HashMap<String, Any>, key: String, value: Any?) {
            (map as HashMap<String, Any?>)[key] = value
        }
    }
}
