/*
 * Stores the history as one string under a single key, with keywords joined by newlines. Each add
 * reads the list, moves or inserts the keyword at the front, and writes back only the first ten.
 */
package unnamed

import android.content.Context

/**
 * The search history: newest keyword first, no repeats, at most MAX_HISTORY, in SharedPreferences.
 */
class SPUtils private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)

    /**
     * Empty pieces are dropped, so a missing key gives an empty list.
     */
    fun getSearchHistory(): MutableList<String> =
        prefs.getString(KEY, "")!!.split("\n").filter { it.isNotEmpty() }.toMutableList()

    fun addSearchHistory(keyword: String) {
        val history = getSearchHistory().apply { remove(keyword) }
        history.add(0, keyword)
        prefs.edit().putString(KEY, history.take(MAX_HISTORY).joinToString("\n")).apply()
    }

    fun clearSearchHistory() {
        prefs.edit().remove(KEY).apply()
    }

    companion object {
        private const val KEY = "keywords"
        private const val MAX_HISTORY = 10

        @JvmStatic
        fun getInstance(context: Context) = SPUtils(context.applicationContext)
    }
}
