/*
 * Receives RxJava errors from saving uploaded voice paths and discards them, so such failures show
 * nothing.
 */
package com.veltedex.yiqudao.view.main.mine.hi.fragment

import io.reactivex.rxjava3.functions.Consumer

class VoicePathErrorHandler<T> : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Errors are ignored
    }

    companion object {
        val instance: VoicePathErrorHandler<Any> by lazy {
            VoicePathErrorHandler<Any>()
        }
    }
}
