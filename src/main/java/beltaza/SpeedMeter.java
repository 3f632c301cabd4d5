/*
 * Tracks a transfer's remaining bytes from a fixed total and estimates time left from the average
 * rate since the first start. setTotal must be called before either update method, and startTiming
 * before updates so the elapsed time is measured from a real start.
 */
package beltaza;

public class SpeedMeter {
    private static SpeedMeter meter = new SpeedMeter();

    private SpeedMeter() {
    }

    long remaining = 0;
    long lastValue = 0;
    long speed = 0;
    long startTime = 0;
    boolean hasTotal = false;
    long total = 0;
    String label = "";
    long step = 0;

    // 单例
    public static SpeedMeter getInstance() {
        if (meter == null) {
            meter = new SpeedMeter();
        }

        return meter;
    }

    public void reset() {
        startTime = 0;
    }

    public void setTotal(long length) {
        remaining = length;
        total = remaining;
        // getSpeed caps its result at this value, so a total under 500 makes the cap zero.
        step = total / 500;
        hasTotal = true;
    }

    public boolean isTotalSet() {
        return hasTotal;
    }

    public void startTiming(String name) {
        // Only the first call after construction or reset records the time; later calls keep the
        // original start.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 从consumed来计算
     */
    public void updateSpeed(long consumed, float speedRate) {
        remaining -= consumed;
        long passTime = System.currentTimeMillis() - startTime;
        if (passTime <= 0) {
            passTime = 1;
        }
        // Bytes per millisecond. A result of zero, such as early on, is replaced by 2000 to avoid
        // dividing by zero.
        long speed = (total - remaining) / passTime;// 平均每毫秒处理了多少byte
        if (speed <= 0) {
            speed = 2000;
        }
        // The stored value is remaining bytes divided by that rate, floored at 2000. For example,
        // with a total of 1,000,000, 50,000 done after 250 ms gives 200 per ms, and 950,000 / 200
        // gives 4750.
        this.speed = (remaining / speed);
        if (this.speed < 2000) {
            this.speed = 2000;
        }

        if (remaining <= 0) {
        }
    }

    /**
     * 从currentRemaining计算
     */
    public void updateSpeedFromRemaining(long currentRemaining) {
        // Measures progress against the remaining field, which this method does not update.
        long consumed = remaining - currentRemaining;
        long passTime = System.currentTimeMillis() - startTime;
        if (passTime <= 0) {
            passTime = 1;
        }
        long speed = consumed / passTime;
        if (speed <= 0) {
            speed = 2000;
        }
        this.speed = (currentRemaining / speed);
        if (this.speed < 2000) {
            this.speed = 2000;
        }

        if (remaining <= 0) {
        }
    }

    /**
     * 返回值不超过step
     */
    public long getSpeed() {
        long ret = this.speed;
        if (this.speed > step) {
            ret = step;
        }

        return ret;
    }
}
