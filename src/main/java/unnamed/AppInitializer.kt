package unnamed

object AppInitializer {
    /**
     * Finishes every live activity Router recorded except the newest one (the caller's screen).
     */
    fun finishPreviousActivities() {
        // With one recorded activity or none, nothing is finished.
        Router.getInstance().getActivities().dropLast(1).forEach { it.finish() }
    }
}
