/*
 * Minimal Spring Boot application whose component scan picks up the example controller, standing
 * in for an application that uses the starter.
 */
package wang.ramboll.extend.data.signature.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @className: ExampleApplication
 * @description: 示例应用，代表使用本starter的用户应用
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
