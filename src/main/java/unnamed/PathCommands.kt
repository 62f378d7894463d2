package unnamed

/* SVGAPlayer keeps its set of path commands private; SvgPathData's own. */
object PathCommands {
    /**
     * Case is kept, since SVG path letters are case-sensitive.
     */
    private val COMMANDS = "MLHVCSQRAZmlhvcsqraz".map { it.toString() }.toSet()

    /**
     * Every call returns the same read-only set.
     */
    fun commands(): Set<String> = COMMANDS
}
