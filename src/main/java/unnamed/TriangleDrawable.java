/*
 * Draws a downward-pointing arrow that fills the bounds, with a shaft from the top centre and two
 * 45° arms meeting at a tip at bottom centre. The path is cached and rebuilt only when the bounds
 * size changes.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

import androidx.annotation.NonNull;

public class TriangleDrawable extends BaseDrawable {
    public int mLastWidth = 0;
    public int mLastHeight = 0;
    public Path mPath = new Path();

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // Rebuilding only on a size change saves recomputing the path on every frame.
        if (mLastWidth != width || mLastHeight != height) {
            // Integer arithmetic sets the shaft width to 30/225 of the width; 225 px gives 30 px
            // and 100 px gives 13 px.
            int triangleWidth = 30 * width / 225;
            mPath.reset();

            // 0.70710677 is cos 45°, so cos is the x and y step along a 45° arm and hyplen equals
            // the width times √2. For width 30, these are about 21.2 and 42.4.
            float cos = triangleWidth * (0.70710677f);
            float hyplen = triangleWidth / (0.70710677f);

            // The outline runs from the bottom tip out to the left arm, up the shaft, across the
            // top and back down the right side.
            mPath.moveTo((float) width / 2, (float) height);
            mPath.lineTo(0, (float) height / 2);
            mPath.lineTo(cos, (float) height / 2 - cos);
            mPath.lineTo((float) width / 2 - (float) triangleWidth / 2, (float) height - hyplen - ((float) triangleWidth / 2));
            mPath.lineTo((float) width / 2 - (float) triangleWidth / 2, 0);
            mPath.lineTo((float) width / 2 + (float) triangleWidth / 2, 0);
            mPath.lineTo((float) width / 2 + (float) triangleWidth / 2, (float) height - hyplen - ((float) triangleWidth / 2));
            mPath.lineTo(width - cos, (float) height / 2 - cos);
            mPath.lineTo(width, (float) height / 2);

            mPath.close();

            mLastWidth = width;
            mLastHeight = height;
        }
        // The paint is inherited from BaseDrawable.
        canvas.drawPath(mPath, paint);
    }
}
