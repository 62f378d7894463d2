/*
 * Runnable that hands each gift's animation URL, made by joining baseUrl and animationImage, to
 * the shared SVGAParser with no callback.
 */
package unnamed

import com.opensource.svgaplayer.SVGAParser
import com.veltedex.yiqudao.entity.BasicEntity

import java.net.MalformedURLException
import java.net.URL

class PreloadTask(val gifts: List<BasicEntity.Data.GiftInfo>,val baseUrl: String) : Runnable {
    override fun run() {
        try {
            gifts.forEach {
                SVGAParser.shared().decodeFromURL(URL(baseUrl + it.animationImage), null)
            }
        } catch (ex: MalformedURLException) {
            ex.printStackTrace()
        }
    }
}
