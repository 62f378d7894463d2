package unnamed

/* Parameters of the carousel that CarouselConfig sets up (its library is not identified): the values it
   passes on. */
class CarouselParams {
    var position = 0
    var progress = 0f
    var scaleFactor = 1f
    var speed = 0
    var radius = 0
    var limit = 0
    var rangeStart = 0
    var rangeEnd = 0
    var minBound = 0
    var maxBound = 0

    /**
     * Values are stored as given. Nothing here checks that start does not come after end.
     */
    fun setRange(start: Int, end: Int) {
        rangeStart = start
        rangeEnd = end
    }

    fun setBounds(min: Int, max: Int) {
        minBound = min
        maxBound = max
    }
}
