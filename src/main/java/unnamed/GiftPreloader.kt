package unnamed

import com.veltedex.yiqudao.entity.BasicEntity
import com.veltedex.yiqudao.entity.ChargeStageEntity
import com.veltedex.yiqudao.entity.ExternalEntity
import com.veltedex.yiqudao.entity.OfflineSecondsEntity

class GiftPreloader {

    companion object {
        /**
         * Synchronized lazy init ensures one shared preloader across threads.
         */
        val instance: GiftPreloader by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { GiftPreloader() }
    }

    private fun preloadAnimations(baseUrl: String,images: List<BasicEntity.Data.GiftInfo>) {
        // Runs on a plain background thread so the downloads do not block the caller.
        val preloadTask = PreloadTask(images,baseUrl)
        Thread(preloadTask).start()
    }

    /**
     * Fetches four entities with caching off and stores each result as it arrives.
     */
    fun loadGiftData() {
        val basicEntityObservable = HttpRequest.of(AppUrls.basicInfoUrl()).setCacheEnabled(false)
            .asObservable(BasicEntity::class.java)
        val offlineSecondsObservable =
            HttpRequest.of(AppUrls.offlineSecondsUrl()).setCacheEnabled(false)
                .asObservable(OfflineSecondsEntity::class.java)
        val chargeStageEntityObservable =
            HttpRequest.of(AppUrls.chargeStageUrl()).setCacheEnabled(false)
                .asObservable(ChargeStageEntity::class.java)
        val externalObservable = HttpRequest.of(AppUrls.externalUrl()).setCacheEnabled(false)
            .asObservable(ExternalEntity::class.java)

        // Each emission is one of the four entity types, told apart by the type check below.
        Observable.combine(
            basicEntityObservable,
            offlineSecondsObservable,
            chargeStageEntityObservable,
            externalObservable
        ).subscribe({

            when (it) {
                is BasicEntity -> {//桔子礼物
                    // The !! checks throw if any section is missing, so later saves in that branch
                    // are skipped.
                    UserManager.instance.saveGiftInfo(it.data!!.giftInfo!!)
                    UserManager.instance.saveJobInfo(it.data!!.jobInfo!!)
                    UserManager.instance.saveLabelInfo(it.data!!.labelInfo!!)
                    UserManager.instance.saveVisitPath(it.data!!.visitPath!!)

                    //预加载礼物动画资源
                    preloadAnimations(it.data!!.visitPath!!,it.data!!.giftInfo!!)

                }
                is ChargeStageEntity -> {//充值阶段
                    UserManager.instance.saveTariffStages(it.data!!.tariffStageInfo!!)
                }
                is OfflineSecondsEntity -> {
                    UserManager.instance.saveOffLineSeconds(it.data!!.offLineSeconds.toLong())
                }
                is ExternalEntity -> {
                    UserManager.instance.saveExternalData(it.data!!)
                }
            }


        }, IgnoreErrorConsumer.instance, NoOpAction.instance)

    }

}
