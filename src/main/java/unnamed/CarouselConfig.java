/*
 * Holds the settings for a carousel: some values live in plain fields here, while others are
 * forwarded to a CarouselParams object. The constructor sets the defaults. Getters read them back,
 * and reset() rewinds only the position and progress stored in params.
 */
package unnamed;

public class CarouselConfig {
    public boolean autoPlay;
    public float scale;
    public int index;
    public int position;
    public int width;
    public int padding;
    /**
     * Created once in the constructor and never replaced in this class, so every forwarding setter
     * and reset() act on the same object.
     */
    public CarouselParams params;
    public boolean loop;
    public ItemInfo itemInfo;
    public int count;
    public int offset = 0;
    public int mode;
    public int startX;
    public int startY;
    public int maxOffset;
    public int minOffset;

    public static class ItemInfo {

        public int getSize() {
            throw null;
        }
    }

    /**
     * Only the params object is rewound; the position, offset and index fields of this class keep
     * their current values.
     */
    public void reset() {
        this.params.setPosition(0);
        this.params.setProgress(0.0F);
    }

    public CarouselConfig() {
        // An index of -1 marks that no item has been chosen yet.
        this.index = -1;
        this.autoPlay = false;
        // getScale() returns this field; it is not linked to the factor passed to setScaleFactor.
        this.scale = 0.85f;
        this.mode = 0;
        this.position = 0;
        this.params = new CarouselParams();
        // The padding is stored in pixels. 20 dp becomes 20 px at density 1.0 and 60 px at density
        // 3.0.
        this.padding = DensityUtils.INSTANCE.dp2px(20.0f);
        // Both start coordinates begin at -1000 until setStartX or setStartY overwrites them.
        this.startX = -1000;
        this.startY = -1000;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * The factor goes to params, not to the scale field, so getScale() keeps returning 0.85 after
     * this call.
     */
    public void setScaleFactor(float factor) {
        this.params.setScaleFactor(factor);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setSpeed(int speed) {
        this.params.setSpeed(speed);
    }

    public void setRadius(int radius) {
        this.params.setRadius(radius);
    }

    public void setRange(int start, int end) {
        this.params.setRange(start, end);
    }

    public void setLimit(int limit) {
        this.params.setLimit(limit);
    }

    public void setBounds(int min, int max) {
        this.params.setBounds(min, max);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setStartX(int x) {
        this.startX = x;
    }

    public void setStartY(int y) {
        this.startY = y;
    }

    public void setMinOffset(int offset) {
        this.minOffset = offset;
    }

    public void setMaxOffset(int offset) {
        this.maxOffset = offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getCount() {
        return this.count;
    }

    public ItemInfo getItemInfo() {
        return this.itemInfo;
    }

    public CarouselParams getParams() {
        return this.params;
    }

    public int getMode() {
        return mode;
    }

    public int getWidth() {
        return width;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getMinOffset() {
        return minOffset;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    public boolean isLoop() {
        return loop;
    }

    public int getPadding() {
        return padding;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public float getScale() {
        return scale;
    }
}
