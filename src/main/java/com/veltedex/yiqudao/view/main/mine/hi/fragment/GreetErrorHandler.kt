/*
 * Receives RxJava errors from loading the voice greeting list and discards them, so failures have
 * no visible effect.
 */
package com.veltedex.yiqudao.view.main.mine.hi.fragment

import io.reactivex.rxjava3.functions.Consumer

class GreetErrorHandler<T> : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // Errors are ignored
    }

    companion object {
        val instance: GreetErrorHandler<Any> by lazy {
            GreetErrorHandler<Any>()
        }
    }
}
