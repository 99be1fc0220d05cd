/*
 * Spring MVC auto-configuration for body signatures. When signing is enabled, it scans the
 * configured controller packages for request mappings marked with @BodySignature and registers a
 * BodySignatureInterceptor on those URLs only. One FailReturnObjWrapper instance is shared between
 * the interceptor and setDefaultReturnObj. If use-fail-return-bean is true, the bean method fills
 * the wrapper with the user's bean; otherwise addInterceptors fills it from a configured class or
 * from a DefaultFailReturn built from the code and message properties. It also publishes a
 * ServletRequestFilter bean and a ControllerResponseBodyAdvice that is given the same default sign
 * key.
 */
package wang.ramboll.extend.data.signature.autoconfigure;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import wang.ramboll.extend.basic.exception.ExtendRuntimeException;
import wang.ramboll.extend.signature.BodySignatureAnnotationScanner;
import wang.ramboll.extend.signature.advice.ControllerResponseBodyAdvice;
import wang.ramboll.extend.signature.filter.ServletRequestFilter;
import wang.ramboll.extend.signature.interceptor.BodySignatureInterceptor;
import wang.ramboll.extend.signature.wrapper.FailReturnObjWrapper;

/**
 * @className: SignatureAutoConfiguration
 * @description: 自动配置
 */
@Configuration(proxyBeanMethods = false)
@EnableConfigurationProperties(SignatureProperties.class)
@ConditionalOnMissingBean(SignatureAutoConfiguration.class)
public class SignatureAutoConfiguration implements WebMvcConfigurer {

    private static final Logger logger = LoggerFactory.getLogger(SignatureAutoConfiguration.class);

    /**
     * Bound under the wang.ramboll.signature prefix and injected through the constructor. Every
     * decision below reads it.
     */
    private SignatureProperties signatureProperties;

    // 默认类
    private FailReturnObjWrapper defaultReturnObj = new FailReturnObjWrapper();


    public SignatureAutoConfiguration(SignatureProperties signatureProperties) {
        logger.info("Init SignatureAutoConfiguration...");
        this.signatureProperties = signatureProperties;
    }

    // 准备返回Bean, key为约定beanName，第一次加载bean使用此方法做判断如何给defaultReturnClass赋值
    @ConditionalOnProperty(name = SignatureProperties.WANG_RAMBOLL_PREFIX + ".use-fail-return-bean", havingValue = "true")
    @DependsOn(value = {"wang.ramboll.signature.defaultFailReturnBean"})
    @Bean(name = "wang.ramboll.signature.defaultFailReturnBean.TEMP")
    public Object setDefaultReturnObj(
            @Qualifier(value = "wang.ramboll.signature.defaultFailReturnBean") Object defaultReturnObj) {
        logger.info("Auto set DefaultFailReturnBean ... ");
        // Puts the user's bean into the same wrapper instance that addInterceptors passes to the
        // interceptor. The wrapper is returned under the .TEMP name, and @DependsOn has the user
        // bean created first.
        this.defaultReturnObj.setObj(defaultReturnObj);
        return this.defaultReturnObj;
    }


    // 注意，一定要用bean注解缓存起来
    @Bean(name = "wang.ramboll.httpServletRequestFilter")
    @ConditionalOnMissingBean(name = "wang.ramboll.httpServletRequestFilter")
    public ServletRequestFilter servletRequestFilter() {
        // The bean has a fixed name and is skipped when a bean of that name already exists, so an
        // application can supply its own filter.
        logger.info("Init ServletRequestFilter...");
        return new ServletRequestFilter();
    }


    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        try {
            // Enabled only when both the sign key and the controller packages are non-blank;
            // otherwise no interceptor is added.
            if (signatureProperties.isEnable()) {
                // 需要被拦截的路径
                List<String> scanRequestSignatureCheckAnnotationMappingUrlList = BodySignatureAnnotationScanner.scanAllBodySignatureAnnotationMappingUrl(signatureProperties.getControllerPackageArray());
                // An empty scan result means no annotated mappings exist, so nothing is
                // registered.
                if (scanRequestSignatureCheckAnnotationMappingUrlList.size() > 0) {

                    scanRequestSignatureCheckAnnotationMappingUrlList.forEach(s -> logger.info("Find request mapping url with @BodySignature -> {}", s));

                    // 校验失败返回类
                    if (signatureProperties.isUseFailReturnBean()) {
                        // In this branch the wrapper is not touched here, because
                        // setDefaultReturnObj already filled it from the user bean.
                        logger.info("Use user set default-fail-return-bean -> {}", "wang.ramboll.signature.defaultFailReturnBean");
                    }else {
                        if (null != this.signatureProperties.getDefaultFailReturnClass()) {
                            logger.info("Use user set default-fail-return-class -> {}", this.signatureProperties.getDefaultFailReturnClass());
                            // newInstance needs an accessible no-arg constructor. Any exception it
                            // throws is caught below and rethrown wrapped.
                            this.defaultReturnObj.setObj(this.signatureProperties.getDefaultFailReturnClass().newInstance());
                        } else {
                            logger.info("Use default default-fail-return-class -> {}", DefaultFailReturn.class.getName());
                            logger.info("Use default default-fail-return-code -> {}", this.signatureProperties.getDefaultFailReturnCode());
                            logger.info("Use default default-fail-return-message -> {}", this.signatureProperties.getDefaultFailReturnMessage());
                            // With the property defaults, this builds a DefaultFailReturn with
                            // code -1 and message "Wrong Signature Value.".
                            this.defaultReturnObj.setObj(new DefaultFailReturn(this.signatureProperties.getDefaultFailReturnCode(), this.signatureProperties.getDefaultFailReturnMessage()));
                        }
                    }

                    // 添加拦截器路径
                    logger.info("Add BodySignatureInterceptor ...");
                    // The interceptor gets the shared wrapper and the default sign key, and it is
                    // limited to exactly the scanned URL patterns.
                    registry.addInterceptor(new BodySignatureInterceptor(defaultReturnObj, this.signatureProperties.getDefaultSignKey())).addPathPatterns(scanRequestSignatureCheckAnnotationMappingUrlList);

                }
            }
        } catch (Exception e) {
            // Logs the error and rethrows it as an ExtendRuntimeException, keeping the cause.
            logger.error(e.getMessage(), e);
            throw new ExtendRuntimeException(e.getMessage(), e);
        }
    }


    @Bean
    public ControllerResponseBodyAdvice controllerResponseBodyAdvice() {
        logger.info("Init ControllerResponseBodyAdvice...");
        // The advice gets the same default sign key as the interceptor.
        return new ControllerResponseBodyAdvice(this.signatureProperties.getDefaultSignKey());
    }

}
