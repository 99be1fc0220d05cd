/*
 * Finds the request URLs of @BodySignature handler methods by scanning the given packages for
 * @Controller classes, loading each class and combining every class-level path with every
 * method-level path. Mapping annotations are read in merged form, so composed annotations and the
 * value/path alias both count. The result is a plain list in scan order with nothing deduplicated,
 * so two methods mapped to the same URL give it twice.
 */
package wang.ramboll.extend.signature;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Controller;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.RequestMapping;

import wang.ramboll.extend.signature.annotation.BodySignature;

/**
 * @className: BodySignatureAnnotationScanner
 * @description: 扫描带@BodySignature方法的url
 */
public class BodySignatureAnnotationScanner {

    /**
     * Scanning registers no beans; each candidate class is loaded by name, so a class that cannot
     * be loaded aborts the whole scan with ClassNotFoundException.
     */
    public static List<String> scanAllBodySignatureAnnotationMappingUrl(String[] packages) throws ClassNotFoundException {
        List<String> urlList = new ArrayList<>();
        // @RestController带有@Controller元注解，同样会被找到
        ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
        provider.addIncludeFilter(new AnnotationTypeFilter(Controller.class));
        for (String controllerPackage : packages) {
            for (BeanDefinition beanDefinition : provider.findCandidateComponents(controllerPackage)) {
                Class<?> controllerClass = ClassUtils.forName(beanDefinition.getBeanClassName(), ClassUtils.getDefaultClassLoader());
                // Only methods declared on the class itself are examined; inherited handler
                // methods are not.
                for (Method method : controllerClass.getDeclaredMethods()) {
                    // @GetMapping、@PostMapping等合并为@RequestMapping
                    RequestMapping methodMapping = AnnotatedElementUtils.findMergedAnnotation(method, RequestMapping.class);
                    // The marker is checked directly on the method, while the mapping may come
                    // from any composed annotation.
                    if (methodMapping != null && method.isAnnotationPresent(BodySignature.class)) {
                        // Example: class path "/demo" and method path "echo" give "//demo/echo",
                        // which the cleanup below turns into "/demo/echo".
                        for (String classPath : paths(AnnotatedElementUtils.findMergedAnnotation(controllerClass, RequestMapping.class))) {
                            for (String methodPath : paths(methodMapping)) {
                                // 合并重复的/，并去掉结尾的/
                                urlList.add(("/" + classPath + "/" + methodPath).replaceAll("/+", "/").replaceAll("(.)/$", "$1"));
                            }
                        }
                    }
                }
            }
        }
        return urlList;
    }

    private static String[] paths(RequestMapping mapping) {
        // A missing mapping or one with no path yields a single empty segment, so the nested loops
        // still produce one URL; with neither level mapped the result is "/", which the
        // trailing-slash rule leaves alone because it needs a character before the slash.
        return mapping == null || mapping.path().length == 0 ? new String[]{""} : mapping.path();
    }
}
