package com.veltedex.yiqudao.view.main.mine.hi.fragment

import unnamed.ValueConsumer

/**
 * Failures in saving voice paths are swallowed, leaving the list as it was.
 */
class VoicePathErrorHandler<T> : ValueConsumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Errors are ignored
    }

    companion object {
        /**
         * One shared instance, created on first use and reused by every request.
         */
        val instance: VoicePathErrorHandler<Any> by lazy {
            VoicePathErrorHandler<Any>()
        }
    }
}
