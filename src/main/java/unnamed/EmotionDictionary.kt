package unnamed

/**
 * Emotion status codes of a profile (userInfo.emotionStatus) and the text shown for each.
 */
object EmotionDictionary {
    /**
     * A code outside 0 to 4 has no entry, so a lookup returns null.
     */
    val dictionary = mapOf("0" to "保密", "1" to "单身", "2" to "恋爱中", "3" to "已婚", "4" to "离异")
}
