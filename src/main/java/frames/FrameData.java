package frames;

/**
 * Size and arrival time of one camera preview frame handed from the render thread to the
 * frame listener.
 */
public class FrameData {
    public final int width, height;
    public final long timestamp;

    public FrameData(int width, int height, long timestamp) {
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }
}
