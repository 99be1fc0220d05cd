/*
 * Two echo endpoints under /demo that wrap the posted JSON map as {"received": body}; only echo is
 * marked for signing, so tests can compare a checked, signed URL with an untouched one.
 */
package wang.ramboll.extend.data.signature.example;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import wang.ramboll.extend.signature.annotation.BodySignature;

/**
 * @className: ExampleController
 * @description: 示例controller，echo需要签名，plain不需要
 */
@RestController
@RequestMapping("/demo")
public class ExampleController {

    @BodySignature
    @PostMapping("echo")
    public Map<String, Object> echo(@RequestBody Map<String, Object> body) {
        return Map.of("received", body);
    }

    @PostMapping("plain")
    public Map<String, Object> plain(@RequestBody Map<String, Object> body) {
        return Map.of("received", body);
    }
}
