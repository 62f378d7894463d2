package unnamed

import java.io.IOException
import java.nio.ByteBuffer

/* mp4parser 1.9.56's BaseDescriptor keeps tag, sizeOfInstance and getContentSize() package-private, so a
   descriptor outside its package cannot extend it; UnknownDescriptor extends this one. */
abstract class BaseDescriptor {
    @JvmField
    var tag = 0

    /**
     * getContentSize() returns this value as it is unless a subclass overrides it.
     */
    @JvmField
    var sizeOfInstance = 0

    /** Reads the content, which [buffer] holds from its position on. */
    @Throws(IOException::class)
    abstract fun readFrom(buffer: ByteBuffer)

    /** Bytes of content after the tag and size fields. */
    open fun getContentSize() = sizeOfInstance
}
