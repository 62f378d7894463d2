package unnamed

/**
 * What a call screen hears from CallRecordManager: the server's call status after a duration
 * report or the saved record (2 = the balance will not cover the next minute; any other status
 * ends the call), and onSuccess once the record is saved. Called on the main thread.
 */
abstract class CallStatusListener {
    /**
     * Called only after saveRecord succeeds, and before onCallStatusChanged.
     */
    abstract fun onSuccess()

    abstract fun onCallStatusChanged(status: Int)
}
