/*
 * Callback that receives a drag position as a pair of float coordinates.
 */
package unnamed;

public interface DragListener {
  void onDrag(float x, float y);
}
