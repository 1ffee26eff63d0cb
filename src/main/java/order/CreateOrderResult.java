/*
 * Immutable holder for an order reply: both fields are set once by the constructor and are only
 * read afterwards.
 */
package order;

/**
 * The platform server's answer to an order: code 0 with its platTradeNo, or the failure code.
 */
public class CreateOrderResult {
    private final int code;
    private final String platTradeNo;

    /**
     * Values are stored as given; nothing here checks that a zero code comes with a trade number.
     */
    public CreateOrderResult(int code, String platTradeNo) {
        this.code = code;
        this.platTradeNo = platTradeNo;
    }

    public int getCode() {
        return code;
    }

    public String getPlatTradeNo() {
        return platTradeNo;
    }
}
