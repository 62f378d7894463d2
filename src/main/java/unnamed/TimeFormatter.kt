package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeFormatter {
    /**
     * Call length in seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    @JvmStatic
    fun format(seconds: Int): String {
        // E.g. 3725 seconds gives "01:02:05", and 125 seconds gives "02:05".
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /**
     * A server time in epoch seconds (e.g. 1700000000) as "yyyy-MM-dd HH:mm".
     */
    fun formatTime(epochSeconds: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(epochSeconds * 1000))

    /**
     * Age and birth year are converted the same way (this year minus the value), so one call turns
     * a birth year into an age and an age back into a birth year. A non-number is returned as it is;
     * 0 (no year, or no age) gives "".
     */
    fun convertAgeYear(value: String?): String {
        // Blank or non-numeric input comes back unchanged, and null gives "".
        val number = value?.trim()?.toIntOrNull() ?: return value.orEmpty()
        if (number == 0) return ""
        // With current year Y, birth year Y-30 gives 30, and 30 gives Y-30.
        return (Calendar.getInstance().get(Calendar.YEAR) - number).toString()
    }
}
