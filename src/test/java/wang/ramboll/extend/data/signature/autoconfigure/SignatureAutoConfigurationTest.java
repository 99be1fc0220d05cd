/*
 * Tests the starter end to end through the example application. One test checks the URL scan;
 * another sends JSON posts through MockMvc to the signed and unsigned endpoints and checks bodies
 * and signature headers. The remaining tests use sendUnsigned to start a separate application with
 * one extra property or configuration class, send one unsigned request to the signed URL, and
 * check how the answer follows that setting.
 */
package wang.ramboll.extend.data.signature.autoconfigure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import wang.ramboll.extend.basic.exception.ExtendRuntimeException;
import wang.ramboll.extend.data.signature.example.ExampleApplication;
import wang.ramboll.extend.signature.BodySignatureAnnotationScanner;
import wang.ramboll.extend.signature.advice.ControllerResponseBodyAdvice;
import wang.ramboll.extend.signature.filter.ServletRequestFilter;
import wang.ramboll.extend.signature.wrapper.FailReturnObjWrapper;

/**
 * @className: SignatureAutoConfigurationTest
 * @description: 通过示例应用测试自动配置
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class SignatureAutoConfigurationTest {

    /**
     * The JSON both example endpoints return for the fixed request body, compared as an exact
     * string.
     */
    private static final String ANSWER = "{\"received\":{\"name\":\"ramboll\"}}";

    @Autowired
    private MockMvc mockMvc;

    // 不给signature时不带签名头
    static ResultActions send(MockMvc mockMvc, String url, String... signature) throws Exception {
        MockHttpServletRequestBuilder request = post(url).contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"ramboll\"}");
        // The cast hands the array over as the varargs array itself, so each given string becomes
        // one header value.
        return mockMvc.perform(signature.length == 0 ? request : request.header("signature", (Object[]) signature));
    }

    @Test
    void scanFindsOnlyTheSignedUrl() throws Exception {
        // Only echo carries @BodySignature, so plain must be absent from the result.
        assertEquals(List.of("/demo/echo"), BodySignatureAnnotationScanner
                .scanAllBodySignatureAnnotationMappingUrl(new String[]{"wang.ramboll.extend.data.signature.example"}));
    }

    @Test
    void signedUrlIsCheckedAndItsAnswerSigned() throws Exception {
        // A matching header lets the request through, and the answer body comes back unchanged
        // with its own signature header.
        send(mockMvc, "/demo/echo", "9e56ff2394d3d9a5824be943f9a8ea16eb4111b718bba67a2ce95ca25e5ee673")
                .andExpect(content().string(ANSWER))
                .andExpect(header().string("signature", "1bc3588d9973dc369b4c1538e6d06cd54ecb269fbfa6b9a231720e83a8b45c71"));
        // A wrong value and a missing header both get the default failure body, compared strictly,
        // and no signature header because the handler never ran.
        for (String[] signature : new String[][]{{"9e56"}, {}}) {
            send(mockMvc, "/demo/echo", signature).andExpect(header().doesNotExist("signature"))
                    .andExpect(content().json("{\"code\":-1,\"message\":\"Wrong Signature Value.\"}", true));
        }
        // 未标注的url
        send(mockMvc, "/demo/plain").andExpect(content().string(ANSWER)).andExpect(header().doesNotExist("signature"));
    }

    // 以给定设置启动示例应用，发送无签名请求
    static ResultActions sendUnsigned(Class<?> source, String argument) throws Exception {
        // Port 0 picks a free port so each extra context can start; try-with-resources closes it
        // once the request is done, after MockMvc has already captured the result.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(ExampleApplication.class, source)
                .run("--server.port=0", "--wang.ramboll.signature." + argument)) {
            // getBean throws if the advice is absent, so this also checks that it is registered
            // under every setting tried.
            context.getBean(ControllerResponseBodyAdvice.class);
            // webAppContextSetup adds no servlet filters on its own, so the wrapping filter is
            // added explicitly.
            return send(MockMvcBuilders.webAppContextSetup((WebApplicationContext) context)
                    .addFilters(context.getBean(ServletRequestFilter.class)).build(), "/demo/echo");
        }
    }

    @Test
    void blankSignKeyChecksAndSignsNothing() throws Exception {
        // With a blank key the unsigned request still reaches the handler and the answer carries
        // no signature header.
        sendUnsigned(ExampleApplication.class, "default-sign-key=")
                .andExpect(content().string(ANSWER)).andExpect(header().doesNotExist("signature"));
    }

    /**
     * Added as an extra source; its bean name is the one the use-fail-return-bean setting is
     * tested against.
     */
    static class FailReturnBeanConfig {
        @Bean("wang.ramboll.signature.defaultFailReturnBean")
        Object failReturnBean() {
            return new DefaultFailReturn(7, "from bean");
        }
    }

    @Test
    void failureAnswerFollowsSettings() throws Exception {
        // The expected {"obj":null} is the JSON of a FailReturnObjWrapper holding nothing.
        sendUnsigned(ExampleApplication.class, "default-fail-return-class=" + FailReturnObjWrapper.class.getName())
                .andExpect(content().json("{\"obj\":null}", true));
        sendUnsigned(FailReturnBeanConfig.class, "use-fail-return-bean=true")
                .andExpect(content().json("{\"code\":7,\"message\":\"from bean\"}", true));
        // Startup must fail; Spring wraps the cause, so the test only requires
        // ExtendRuntimeException somewhere in the cause chain.
        Exception e = assertThrows(Exception.class,
                () -> sendUnsigned(ExampleApplication.class, "default-fail-return-class=java.lang.Integer"));
        assertTrue(ExceptionUtils.indexOfThrowable(e, ExtendRuntimeException.class) >= 0);
    }
}
