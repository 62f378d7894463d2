/*
 * RxJava error consumer that discards every Throwable it receives.
 */
package com.veltedex.yiqudao.view.main.mine.information

import io.reactivex.rxjava3.functions.Consumer

object NoOpErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
    }
}
