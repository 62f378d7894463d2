/*
 * Holds an x and y offset; bili is accepted but not stored.
 */
package unnamed

class Offset(val offsetX: Float, val offsetY: Float, bili: Float) {

}
