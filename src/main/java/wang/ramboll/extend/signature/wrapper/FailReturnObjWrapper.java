/*
 * Mutable holder for the verification-failure object; the interceptor reads it at each failure, so
 * it may be set or changed after construction.
 */
package wang.ramboll.extend.signature.wrapper;

/**
 * @className: FailReturnObjWrapper
 * @description: 共享的验签失败返回对象
 */
public class FailReturnObjWrapper {

    private Object obj;

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
