package unnamed

import android.content.Context
import com.google.gson.Gson
import com.veltedex.yiqudao.app.App
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the SharedPreferences file "user_data" of context's application under key:
 * String, Int, Long, Float and Boolean as themselves, anything else (beans, lists, maps) as Gson
 * JSON of type. A read with nothing stored returns default. The file is looked up on each access,
 * so the property always reads the running application's preferences.
 */
class PreferenceDelegate<T>(private val context: Context, private val key: String, private val default: T, private val type: Type) :
    ReadWriteProperty<Any?, T> {
    private val prefs get() = App.getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE)

    /**
     * The branch follows the runtime type of default, so a null default goes through Gson. Reading
     * a key stored under another type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is String -> prefs.getString(key, default)
        is Int -> prefs.getInt(key, default)
        is Long -> prefs.getLong(key, default)
        is Float -> prefs.getFloat(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        else -> prefs.getString(key, null)?.let { Gson().fromJson<T>(it, type) } ?: default
    } as T

    /**
     * This branch follows the value, not default. A null value is stored as JSON "null", which
     * reads back as default.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = prefs.edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, Gson().toJson(value, type))
        }
        // apply writes to disk in the background, but a read right after already sees the new
        // value.
        editor.apply()
    }
}

/**
 * Builds the delegate with the property's full type (element types of lists included), which
 * Gson needs to read beans and lists back.
 */
inline fun <reified T> PreferenceDelegate(context: Context, key: String, default: T) =
    PreferenceDelegate(context, key, default, object : TypeToken<T>() {}.type)
