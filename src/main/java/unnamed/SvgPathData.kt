/*
 * Turns an SVG path-data string into an android Path, building it once and reusing the result.
 * appendToPath splits the string into command letters and the number runs between them, remembers
 * the latest command and hands each number run to applySegment. applySegment reads up to six
 * numbers and issues the matching absolute or relative Path call for M, L, C, Q, H, V and Z. It
 * keeps location as the pen position so that H and V can reuse the other coordinate. Letters it
 * has no branch for draw nothing.
 */
package unnamed

import android.graphics.Path
import java.util.StringTokenizer

public class SvgPathData(
    d: String,
) {
    public var cachedPath: Path? = null

    /**
     * The pen position after the last command; H and V keep one of its coordinates.
     */
    private var location = Offset(0.0f, 0.0f, 0.0f)

    /**
     * Commas become spaces, so "10,20" later splits on spaces into 10 and 20.
     */
    public val pathString =
        if (d.contains(",")) {
            d.replace(",", " ")
        } else {
            d
        }

    /**
     * Replaces the contents of path, through Path.set, with the cached result if there is one;
     * otherwise it parses pathString, caches the built path and then copies it.
     */
    public fun appendToPath(path: Path) {
        val cachedPath = this.cachedPath
        if (cachedPath != null) {
            path.set(cachedPath)
            return
        }
        var command = ""
        val builtPath = Path()
        // Returning delimiters yields command letters as separate tokens; for "M 0 0 L 10 0" the
        // tokens are M, " 0 0 ", L and " 10 0".
        val commandTokenizer = StringTokenizer(pathString, "MLHVCSQRAZmlhvcsqraz", true)
        while (commandTokenizer.hasMoreTokens()) {
            val segment = commandTokenizer.nextToken()
            if (segment.isNotEmpty()) {
                if (PathCommands.commands().contains(segment)) {
                    // Z takes no numbers, so it is applied as soon as it is seen, with an empty
                    // argument list.
                    if (segment == "Z" || segment == "z") {
                        applySegment(
                            builtPath,
                            segment,
                            StringTokenizer("", ""),
                        )
                    }
                    command = segment
                } else {
                    applySegment(
                        builtPath,
                        command,
                        StringTokenizer(segment, " "),
                    )
                }
            }
        }
        this.cachedPath = builtPath
        path.set(builtPath)
    }

    public fun applySegment(
        path: Path,
        cmd: String,
        arguments: StringTokenizer,
    ) {
        // Numbers missing from a segment stay 0, and a segment applies its command once, so "L 1 2
        // 3 4" draws only lineTo(1, 2).
        var c0 = 0.0f
        var c1 = 0.0f
        var c2 = 0.0f
        var c3 = 0.0f
        var c4 = 0.0f
        var c5 = 0.0f
        var i = 0
        // A number that fails to parse ends reading, leaving it and all later slots at 0.
        try {
            while (arguments.hasMoreTokens()) {
                val s = arguments.nextToken()
                if (s.isNotEmpty()) {
                    if (i == 0) {
                        c0 = s.toFloat()
                    }
                    if (i == 1) {
                        c1 = s.toFloat()
                    }
                    if (i == 2) {
                        c2 = s.toFloat()
                    }
                    if (i == 3) {
                        c3 = s.toFloat()
                    }
                    if (i == 4) {
                        c4 = s.toFloat()
                    }
                    if (i == 5) {
                        c5 = s.toFloat()
                    }
                    i++
                }
            }
        } catch (e: Exception) {
        }

        if (cmd == "M") {
            path.moveTo(c0, c1)
            location = Offset(c0, c1, 0.0f)
        } else if (cmd == "m") {
            path.rMoveTo(c0, c1)
            // Example: from location (5, 5), "m 2 3" moves the pen to (7, 8).
            location = Offset(location.offsetX + c0, location.offsetY + c1, 0.0f)
        }
        if (cmd == "L") {
            path.lineTo(c0, c1)
            location = Offset(c0, c1, 0.0f)
        } else if (cmd == "l") {
            path.rLineTo(c0, c1)
            location = Offset(location.offsetX + c0, location.offsetY + c1, 0.0f)
        }
        if (cmd == "C") {
            path.cubicTo(c0, c1, c2, c3, c4, c5)
            location = Offset(c4, c5, 0.0f)
        } else if (cmd == "c") {
            path.rCubicTo(c0, c1, c2, c3, c4, c5)
            // The end point is the last pair, offset from the previous pen position.
            location = Offset(location.offsetX + c4, location.offsetY + c5, 0.0f)
        }
        if (cmd == "Q") {
            path.quadTo(c0, c1, c2, c3)
            location = Offset(c2, c3, 0.0f)
        } else if (cmd == "q") {
            path.rQuadTo(c0, c1, c2, c3)
            location = Offset(location.offsetX + c2, location.offsetY + c3, 0.0f)
        }
        if (cmd == "H") {
            path.lineTo(c0, location.offsetY)
            location = Offset(c0, location.offsetY, 0.0f)
        } else if (cmd == "h") {
            path.rLineTo(c0, 0.0f)
            location = Offset(location.offsetX + c0, location.offsetY, 0.0f)
        }
        if (cmd == "V") {
            path.lineTo(location.offsetX, c0)
            location = Offset(location.offsetX, c0, 0.0f)
        } else if (cmd == "v") {
            path.rLineTo(0.0f, c0)
            location = Offset(location.offsetX, location.offsetY + c0, 0.0f)
        }
        if (cmd == "Z") {
            path.close()
        } else if (cmd == "z") {
            path.close()
        }
    }
}
