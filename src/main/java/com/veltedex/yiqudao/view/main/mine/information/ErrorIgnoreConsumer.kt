package com.veltedex.yiqudao.view.main.mine.information

import io.reactivex.rxjava3.functions.Consumer

/**
 * Drops a request's errors. The profile load no longer uses it: a failed load closes the screen.
 */
object ErrorIgnoreConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
