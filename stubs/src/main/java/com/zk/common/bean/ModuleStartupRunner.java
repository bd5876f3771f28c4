/*
 * Stands in for the platform host's start-up sequence. On the root context's ContextRefreshedEvent
 * (once): every InitDBDataRunnable bean by ascending getInitOrder has its rows saved with the
 * Hibernate session in one transaction each (the hooks guard themselves against repeats, e.g.
 * ParkRecordinInit returns no row when its placeholder exists); then every InitRunnable bean's
 * init() is called. A failing hook is logged and the next one runs.
 */
package com.zk.common.bean;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class ModuleStartupRunner implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger logger = Logger.getLogger(ModuleStartupRunner.class);

    private final AtomicBoolean started = new AtomicBoolean(false);

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ApplicationContext ctx = event.getApplicationContext();
        if (ctx.getParent() != null || !started.compareAndSet(false, true)) {
            return;
        }
        runInitDBData(ctx);
        runInit(ctx);
    }

    private void runInitDBData(ApplicationContext ctx) {
        List<InitDBDataRunnable> hooks = new ArrayList<InitDBDataRunnable>(ctx.getBeansOfType(InitDBDataRunnable.class).values());
        if (hooks.isEmpty()) {
            return;
        }
        hooks.sort(Comparator.comparingInt(InitDBDataRunnable::getInitOrder));
        SessionFactory sessionFactory = ctx.getBeanProvider(SessionFactory.class).getIfAvailable();
        PlatformTransactionManager txManager = ctx.getBeanProvider(PlatformTransactionManager.class).getIfAvailable();
        if (sessionFactory == null || txManager == null) {
            logger.error("no SessionFactory / transaction manager: seed data not written");
            return;
        }
        TransactionTemplate tx = new TransactionTemplate(txManager);
        for (final InitDBDataRunnable hook : hooks) {
            try {
                Integer saved = tx.execute(status -> {
                    List<?> rows = hook.getInitDBData();
                    if (rows == null) {
                        return 0;
                    }
                    Session session = sessionFactory.getCurrentSession();
                    for (Object row : rows) {
                        session.save(row);
                    }
                    return rows.size();
                });
                logger.info("seed data " + hook.getClass().getName() + ": " + saved + " row(s)");
            } catch (RuntimeException e) {
                logger.error("seed data " + hook.getClass().getName() + " failed", e);
            }
        }
    }

    private void runInit(ApplicationContext ctx) {
        List<InitRunnable> hooks = new ArrayList<InitRunnable>(ctx.getBeansOfType(InitRunnable.class).values());
        AnnotationAwareOrderComparator.sort(hooks);
        for (InitRunnable hook : hooks) {
            try {
                hook.init();
                logger.info("init " + hook.getClass().getName() + " done");
            } catch (RuntimeException | Error e) {
                logger.error("init " + hook.getClass().getName() + " failed", e);
            }
        }
    }
}
