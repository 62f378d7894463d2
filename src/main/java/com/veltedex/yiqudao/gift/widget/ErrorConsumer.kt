package com.veltedex.yiqudao.gift.widget

import io.reactivex.rxjava3.functions.Consumer

// Request errors are ignored
object ErrorConsumer : Consumer<Throwable> {
    /**
     * Failures leave the view unchanged and are not reported.
     */
    override fun accept(t: Throwable) {
    }

}
