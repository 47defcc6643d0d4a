/*
 * Stand-in for the wheel widget library's numeric adapter, which no registry serves: the whole
 * numbers from min to max, one item each.
 */
package kankan.wheel.widget;

public class NumericWheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * An index out of range gives a number here, where the library returns null.
     */
    public String getItem(int index) {
        return String.valueOf(minValue + index);
    }
}
