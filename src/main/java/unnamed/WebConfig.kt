package unnamed

/* AgentWeb is not served here: its debug switch, which WebLog reads. */
object WebConfig {
    @JvmField
    var debug = false
}
