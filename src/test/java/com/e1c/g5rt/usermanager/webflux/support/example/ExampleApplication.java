/*
 * Boots a Spring Boot service that scans both the example package and the library's failures
 * package. It supplies an instance-properties bean whose failure-details flag comes from
 * example.show-failure-details and is false when that property is unset.
 */
package com.e1c.g5rt.usermanager.webflux.support.example;

import com.e1c.chassis.app.instance.api.IInstanceProperties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Example service that joins the library's components.
 */
@SpringBootApplication(scanBasePackages = {
        "com.e1c.g5rt.usermanager.webflux.support.example",
        "com.e1c.g5rt.usermanager.webflux.support.failures"})
public class ExampleApplication {
    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    IInstanceProperties instanceProperties(@Value("${example.show-failure-details:false}") boolean showFailureDetails) {
        // The flag is read once at startup, and the lambda returns that same value on every call.
        return () -> showFailureDetails;
    }
}
