package com.zk.park;

import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 测试基类: 与程序同一套 Spring XML (classpath*:spring/*-context.xml), 连 .ci/run 启动的
 * PostgreSQL 与 Redis. 各测试类共用一个缓存的上下文.
 */
@SpringJUnitConfig(locations = "classpath*:spring/*-context.xml")
public abstract class ParkTestBase {
}
