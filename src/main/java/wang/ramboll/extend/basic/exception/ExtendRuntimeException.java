/*
 * Unchecked exception the signature code throws to wrap checked serialization and cryptography
 * failures, keeping the original cause.
 */
package wang.ramboll.extend.basic.exception;

/**
 * @className: ExtendRuntimeException
 * @description: 扩展包运行时异常
 */
public class ExtendRuntimeException extends RuntimeException {

    public ExtendRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
