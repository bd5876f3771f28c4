/*
 * Stand-in for the platform's Spring context access (com.zk.common.util.ApplicationContextUtil).
 * It is a BeanFactoryPostProcessor with the highest priority, so Spring creates it (and hands it
 * the context) before any ordinary singleton: module classes may call it in field initializers.
 * getValue serves both stores: the i18n message of a key, else the setting from PropertiesUtil.
 */
package com.zk.common.util;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

@Component("applicationContextUtil")
public class ApplicationContextUtil implements ApplicationContextAware, BeanFactoryPostProcessor, PriorityOrdered {

    private static volatile ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // 只记根上下文（子上下文如 DispatcherServlet 的可以看到根上下文的 bean）
        if (context == null || applicationContext.getParent() == null) {
            context = applicationContext;
        }
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // 仅为了让 Spring 最先创建本 bean
    }

    @Override
    public int getOrder() {
        return Ordered.HIGHEST_PRECEDENCE;
    }

    public static ApplicationContext getContext() {
        ApplicationContext ctx = context;
        if (ctx == null) {
            throw new IllegalStateException("Spring context is not up yet");
        }
        return ctx;
    }

    public static <T> T getBean(Class<T> type) {
        return getContext().getBean(type);
    }

    public static Object getBean(String name) {
        return getContext().getBean(name);
    }

    public static boolean isWebEnv() {
        return context instanceof WebApplicationContext;
    }

    /**
     * 国际化文本；不是国际化键时取配置项（park.*、system.* 等）。
     * 都没有时：国际化样式的键（不含"."）返回键本身，其余返回 null。
     */
    public static String getValue(String key) {
        if (key == null) {
            return null;
        }
        String text = ResourceText.message(key);
        if (text != null) {
            return text;
        }
        String setting = PropertiesUtil.getValue(key);
        if (setting != null) {
            return setting;
        }
        return key.indexOf('.') < 0 ? key : null;
    }
}
