package com.veltedex.yiqudao.gift.widget

import unnamed.o20

// Request errors are ignored
object ErrorConsumer : o20<Throwable> {
    /**
     * Failures leave the view unchanged and are not reported.
     */
    override fun accept(t: Throwable) {
    }

}
