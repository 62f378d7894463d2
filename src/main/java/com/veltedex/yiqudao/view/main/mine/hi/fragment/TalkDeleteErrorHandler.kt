/*
 * Receives RxJava errors from deleting a voice greeting and discards them, so a failed delete has
 * no visible effect.
 */
package com.veltedex.yiqudao.view.main.mine.hi.fragment

import io.reactivex.rxjava3.functions.Consumer

class TalkDeleteErrorHandler<T> : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Errors are ignored
    }

    companion object {
        val instance: TalkDeleteErrorHandler<Any> by lazy {
            TalkDeleteErrorHandler<Any>()
        }
    }
}
