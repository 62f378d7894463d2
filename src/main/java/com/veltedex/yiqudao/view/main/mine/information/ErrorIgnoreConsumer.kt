package com.veltedex.yiqudao.view.main.mine.information

import io.reactivex.rxjava3.functions.Consumer

/**
 * Drops errors from the profile load, so the screen just stays unfilled.
 */
object ErrorIgnoreConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
