package unnamed

import com.veltedex.yiqudao.entity.BasicEntity

import java.net.MalformedURLException
import java.net.URL

class PreloadTask(val gifts: List<BasicEntity.Data.GiftInfo>,val baseUrl: String) : Runnable {
    override fun run() {
        // One malformed URL ends the loop, so later gifts are not preloaded.
        try {
            gifts.forEach {
                AnimationParser.instance.get().preload(URL(baseUrl + it.animationImage), null)
            }
        } catch (ex: MalformedURLException) {
            ex.printStackTrace()
        }
    }
}
