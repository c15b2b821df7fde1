/*
 * Holds two string amounts, fullAmount and minusAmount, each set and read through plain accessors
 * with no parsing or checks.
 */
package bean;

public class ActivityMinusBean {
    private String fullAmount;
    private String minusAmount;

    public String getFullAmount() {
        return fullAmount;
    }

    public void setFullAmount(String fullAmount) {
        this.fullAmount = fullAmount;
    }

    public String getMinusAmount() {
        return minusAmount;
    }

    public void setMinusAmount(String minusAmount) {
        this.minusAmount = minusAmount;
    }
}
