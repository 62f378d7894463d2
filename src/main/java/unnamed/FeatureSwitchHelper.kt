package unnamed

import com.veltedex.yiqudao.app.App

/**
 * Feature flags decided by the server (basic info's featureSwitch, loaded at start-up by
 * GiftPreloader), kept in preferences so each start begins with the last known answer. A flag
 * the server never sent is off.
 */
class FeatureSwitchHelper private constructor() {
    private var flags: Map<String, Boolean> by PreferenceDelegate(App.getContext(), "featureSwitch", mapOf())

    fun getBoolean(key: String): Boolean = flags[key] ?: false

    fun update(flags: Map<String, Boolean>) {
        // This replaces the whole map, so a flag left out of the new map reads as off.
        this.flags = flags
    }

    companion object {
        /**
         * A single lazily created instance, created once even under concurrent first calls.
         */
        private val helper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FeatureSwitchHelper() }

        @JvmStatic
        fun getInstance() = helper
    }
}
