package unnamed

import android.os.Bundle

/* The registry that MediaInfoAdapter implements (its library is not identified): entries looked up by
   tag, ids checked by number. */
interface Registry {
    fun getEntry(tagId: String): Entry

    fun hasId(trackId: Long): Boolean
}

/** Name, description, ids and extras of one entry. */
class Entry {
    /**
     * Every field starts null, and any of them may stay unset.
     */
    var name: String? = null
    var description: String? = null
    var ids: LongArray? = null
    var extras: Bundle? = null
}

/** Where an entry's values come from. */
interface EntrySource {
    val name: String?
    val description: String?
    val ids: LongArray?
    val extras: Bundle?
}

object IdUtils {
    /**
     * False for a null array; otherwise true when id appears anywhere in it.
     */
    @JvmStatic
    fun containsId(ids: LongArray?, id: Long) = ids != null && id in ids
}
