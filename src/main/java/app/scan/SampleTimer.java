/*
 * Averages elapsed milliseconds over a fixed sample count: call start() before each tick(), which
 * adds the time since then.
 */
package app.scan;

public class SampleTimer {
    private boolean finished;
    public double totalElapsed = 0.0;

    String label;
    int remainingSamples, sampleCount;
    long startTime;
    public double average;

    public SampleTimer(String label, int remainingSamples) {
        this.label = label;
        this.remainingSamples = remainingSamples;
        this.sampleCount = remainingSamples;
        this.finished = false;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * With sampleCount 3, ticks one to three add time and the fourth computes total/3, resets for
     * another round and sets finished, which nothing here resets.
     */
    public void tick() {
        if (remainingSamples > 0) {
            totalElapsed += System.currentTimeMillis() - startTime;
            remainingSamples--;
        } else {
            average = totalElapsed / sampleCount;
            totalElapsed = 0.0;
            remainingSamples = sampleCount;
            finished = true;
        }
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }
}
