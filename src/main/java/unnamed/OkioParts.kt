package unnamed

import java.util.logging.Logger

/* okio keeps its logger and its Android getsockname check internal; SocketAsyncTimeout's own. */

internal fun logger(): Logger = Logger.getLogger("okio.Okio")

/** True for the AssertionError that some Android versions throw from Socket.close() ("getsockname failed"). */
internal fun isAndroidGetsocknameError(e: AssertionError): Boolean =
    e.cause != null && e.message?.contains("getsockname failed") == true
