/*
 * Okio watchdog timeout bound to one socket. When the deadline passes, timedOut closes the socket
 * so that a blocked read or write on it fails. newTimeoutException reports that failure as a
 * SocketTimeoutException carrying the original error as its cause.
 */
package unnamed

import okio.AsyncTimeout
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

public class SocketAsyncTimeout(
    public val socket: Socket,
) : AsyncTimeout() {
    public override fun newTimeoutException(e: IOException?): IOException =
        SocketTimeoutException("timeout").apply {
            if (e != null) {
                initCause(e)
            }
        }

    public override fun timedOut() {
        try {
            socket.close()
        } catch (e: Exception) {
            logger().log(
                Level.WARNING,
                "Failed to close timed out socket $socket",
                e,
            )
        } catch (e: AssertionError) {
            // Only AssertionErrors that isAndroidGetsocknameError accepts are logged; others are
            // rethrown.
            if (isAndroidGetsocknameError(e)) {
                logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
            } else {
                throw e
            }
        }
    }
}
