/*
 * Verifies request bodies before the handler runs: preHandle reads the cached body, computes its
 * HMAC-SHA256 with the configured key and compares it with the signature header. On a match the
 * request proceeds; otherwise the shared failure object is written as JSON and the chain stops.
 * The static sign method is also used by ControllerResponseBodyAdvice, so requests and responses
 * are signed the same way.
 */
package wang.ramboll.extend.signature.interceptor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StreamUtils;
import org.springframework.web.servlet.HandlerInterceptor;

import com.fasterxml.jackson.databind.ObjectMapper;

import wang.ramboll.extend.basic.exception.ExtendRuntimeException;
import wang.ramboll.extend.signature.wrapper.FailReturnObjWrapper;

/**
 * @className: BodySignatureInterceptor
 * @description: 校验请求体签名，失败时返回验签失败对象
 */
public class BodySignatureInterceptor implements HandlerInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(BodySignatureInterceptor.class);

    // 签名所在的请求头、响应头
    public static final String SIGNATURE_HEADER = "signature";

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * A fresh default ObjectMapper, independent of the application's configured one, used only for
     * the failure body.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Read on every failure rather than copied, so a later change to the holder's object shows in
     * subsequent responses.
     */
    private final FailReturnObjWrapper failReturnObjWrapper;

    private final String signKey;

    public BodySignatureInterceptor(FailReturnObjWrapper failReturnObjWrapper, String signKey) {
        this.failReturnObjWrapper = failReturnObjWrapper;
        this.signKey = signKey;
    }

    // HMAC-SHA256，小写十六进制
    public static String sign(byte[] body, String signKey) {
        try {
            // A new Mac per call avoids sharing one stateful instance across concurrent requests;
            // the key is the UTF-8 bytes of the string.
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            // The 32 MAC bytes become a 64-character lowercase hex string, which preHandle
            // compares exactly.
            return HexFormat.of().formatHex(mac.doFinal(body));
        } catch (GeneralSecurityException e) {
            throw new ExtendRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // 请求体已由ServletRequestFilter缓存
        byte[] body = StreamUtils.copyToByteArray(request.getInputStream());
        // A missing header gives null, which never equals the computed value, so unsigned requests
        // fail as well.
        if (sign(body, signKey).equals(request.getHeader(SIGNATURE_HEADER))) {
            return true;
        }
        logger.warn("Wrong signature value for {}", request.getRequestURI());
        // The charset is set before getWriter so the writer encodes the JSON as UTF-8.
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().write(OBJECT_MAPPER.writeValueAsString(failReturnObjWrapper.getObj()));
        // Returning false means the handler, and so the response-signing advice, never runs; the
        // failure reply carries no signature header.
        return false;
    }
}
