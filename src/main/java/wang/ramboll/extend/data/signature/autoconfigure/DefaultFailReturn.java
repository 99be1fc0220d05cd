/*
 * Immutable code and message pair used as a verification-failure body; Jackson writes it through
 * its getters as {"code":...,"message":...}, as the tests expect.
 */
package wang.ramboll.extend.data.signature.autoconfigure;

/**
 * @className: DefaultFailReturn
 * @description: 默认验签失败返回对象
 */
public class DefaultFailReturn {

    private final int code;

    private final String message;

    public DefaultFailReturn(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
