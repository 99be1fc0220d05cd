/*
 * Adds an HMAC signature header to the responses of @BodySignature controller methods. Spring
 * calls supports first and, when it returns true, beforeBodyWrite just before the body is
 * converted; here the body is serialized once to compute the signature with the same sign method
 * the request check uses, then returned unchanged for the converter to write.
 */
package wang.ramboll.extend.signature.advice;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import wang.ramboll.extend.basic.exception.ExtendRuntimeException;
import wang.ramboll.extend.signature.annotation.BodySignature;
import wang.ramboll.extend.signature.interceptor.BodySignatureInterceptor;

/**
 * @className: ControllerResponseBodyAdvice
 * @description: 为@BodySignature方法的响应签名
 */
@ControllerAdvice
public class ControllerResponseBodyAdvice implements ResponseBodyAdvice<Object> {

    private final String signKey;

    // 与消息转换器同一个ObjectMapper
    @Autowired
    private ObjectMapper objectMapper;

    public ControllerResponseBodyAdvice(String signKey) {
        this.signKey = signKey;
    }

    @Override
    public boolean supports(MethodParameter returnType, Class<? extends HttpMessageConverter<?>> converterType) {
        // A blank key turns response signing off entirely, even for annotated methods.
        return StringUtils.isNotBlank(signKey) && returnType.hasMethodAnnotation(BodySignature.class);
    }

    @Override
    public Object beforeBodyWrite(Object body, MethodParameter returnType, MediaType selectedContentType,
            Class<? extends HttpMessageConverter<?>> selectedConverterType, ServerHttpRequest request,
            ServerHttpResponse response) {
        try {
            // The signature covers this separate serialization, so it matches the bytes on the
            // wire only while the converter produces the same JSON; it is set here because headers
            // must be in place before the body is written.
            byte[] bytes = objectMapper.writeValueAsBytes(body);
            response.getHeaders().set(BodySignatureInterceptor.SIGNATURE_HEADER, BodySignatureInterceptor.sign(bytes, signKey));
        } catch (JsonProcessingException e) {
            throw new ExtendRuntimeException(e.getMessage(), e);
        }
        return body;
    }
}
