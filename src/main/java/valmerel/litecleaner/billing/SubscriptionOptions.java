package valmerel.litecleaner.billing;

/**
 * A licence option with the months it has left; ShieldApp stores the active one.
 */
public class SubscriptionOptions {

    /**
     * Values of getOptionId; a paid purchase in BaseActivity sets OPTION_SUBSCRIPTION with 12 or 1
     * months.
     */
    public static final int OPTION_NONE = 0;
    public static final int OPTION_FREE = 1;
    public static final int OPTION_PERMANENT = 2;
    public static final int OPTION_SUBSCRIPTION = 3;

    private final int optionId;
    private final int monthsLeft;

    public SubscriptionOptions(int optionId, int monthsLeft) {
        this.optionId = optionId;
        this.monthsLeft = monthsLeft;
    }

    public int getOptionId() {
        return optionId;
    }

    public int getMonthsLeft() {
        return monthsLeft;
    }
}
