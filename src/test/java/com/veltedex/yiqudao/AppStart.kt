package com.veltedex.yiqudao

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test): starts the app in Robolectric against the server
 * stand-in, as a user opening it would, prints the screen it lands on with its visible texts and
 * saves a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        val screen = launchApp()
        println("Screen: " + screen.javaClass.name)
        visibleTexts(screen).forEach { println("  " + it) }
        val root = screen.window.decorView
        // A window that was never attached has no size; measuring and laying out at 1080×1920
        // gives the bitmap something to draw.
        root.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // A relative path resolves against the working directory, and the target folder must
        // already exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}
