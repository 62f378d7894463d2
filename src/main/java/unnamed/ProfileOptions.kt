package unnamed

/**
 * The choices of the profile editor's wheel pickers and the code <-> text maps of gender and
 * emotion status. Ages are plain numbers, so TimeFormatter.convertAgeYear turns them into a birth year.
 */
object ProfileOptions {
    /**
     * Both ends are included: 18..60 gives 43 ages.
     */
    fun ageList(): List<String> = (18..60).map { it.toString() }

    fun heightList(): List<String> = (140..200).map { it.toString() }

    fun weightList(): List<String> = (35..120).map { it.toString() }

    /**
     * The order is the dictionary's iteration order.
     */
    fun emotionList(): List<String> = EmotionDictionary.dictionary.values.toList()

    fun emotionMap(): Map<String, String> = EmotionDictionary.dictionary

    /**
     * Maps text back to code; if two codes share a text, the later one wins.
     */
    fun emotionCodeMap(): Map<String, String> = EmotionDictionary.dictionary.entries.associate { it.value to it.key }

    fun genderMap(): Map<String, String> = mapOf("1" to "男", "0" to "女")
}
