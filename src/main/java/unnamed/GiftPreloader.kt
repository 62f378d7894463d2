/*
 * Fetches four startup data sets and stores them in the UserManager singleton. Four encrypted POST
 * requests, with caching off, are merged into one stream. Each result is matched by its type as it
 * arrives, in whatever order the requests finish, and its data is copied into UserManager. The
 * BasicEntity result also updates FeatureSwitchHelper and starts a thread that passes each gift's
 * animation to the SVGA parser. Errors go to a consumer that does nothing. Because merge ends the
 * stream at the first error, any results still pending are then dropped.
 */
package unnamed

import io.reactivex.rxjava3.core.Observable
import com.veltedex.yiqudao.entity.BasicEntity
import com.veltedex.yiqudao.entity.ChargeStageEntity
import com.veltedex.yiqudao.entity.ExternalEntity
import com.veltedex.yiqudao.entity.OfflineSecondsEntity
import unnamed.ApiUrls.AppUrls

class GiftPreloader {

    companion object {
        /**
         * Created once, on first access, under synchronized lazy initialisation.
         */
        val instance: GiftPreloader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { GiftPreloader() }
    }

    private fun preloadAnimations(baseUrl: String,images: List<BasicEntity.Data.GiftInfo>) {
        val preloadTask = PreloadTask(images,baseUrl)
        Thread(preloadTask).start()
    }

    fun loadGiftData() {
        val basicEntityObservable = HttpRequest.postEncryptJson(AppUrls.basicInfoUrl()).setCacheEnabled(false)
            .asClass(BasicEntity::class.java)
        val offlineSecondsObservable =
            HttpRequest.postEncryptJson(AppUrls.offlineSecondsUrl()).setCacheEnabled(false)
                .asClass(OfflineSecondsEntity::class.java)
        val chargeStageEntityObservable =
            HttpRequest.postEncryptJson(AppUrls.chargeStageUrl()).setCacheEnabled(false)
                .asClass(ChargeStageEntity::class.java)
        val externalObservable = HttpRequest.postEncryptJson(AppUrls.externalUrl()).setCacheEnabled(false)
            .asClass(ExternalEntity::class.java)

        Observable.merge(
            basicEntityObservable,
            offlineSecondsObservable,
            chargeStageEntityObservable,
            externalObservable
        ).subscribe({

            when (it) {
                is BasicEntity -> {//桔子礼物
                    UserManager.instance.giftInfo = it.data!!.giftInfo!!
                    UserManager.instance.jobInfo = it.data!!.jobInfo!!
                    UserManager.instance.labelInfo = it.data!!.labelInfo!!
                    // visitPath is also the base for gift image URLs in GiftGridAdapter and for
                    // the animation downloads below.
                    UserManager.instance.visitPath = it.data!!.visitPath!!
                    FeatureSwitchHelper.getInstance().update(it.data!!.featureSwitch!!)

                    //预加载礼物动画资源
                    preloadAnimations(it.data!!.visitPath!!,it.data!!.giftInfo!!)

                }
                is ChargeStageEntity -> {//充值阶段
                    UserManager.instance.tariffStageInfoBean = it.data!!.tariffStageInfo!!
                }
                is OfflineSecondsEntity -> {
                    UserManager.instance.offlineSeconds = it.data!!.offLineSeconds.toLong()
                }
                is ExternalEntity -> {
                    UserManager.instance.saveExternalData(it.data!!)
                }
            }


        }, IgnoreErrorConsumer.instance, NoOpAction.instance)

    }

}
