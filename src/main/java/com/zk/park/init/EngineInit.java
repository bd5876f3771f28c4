/*
 * Holds the one Drools session that ParkEngineProcess feeds with the facts of a charge and fires.
 * The session comes from META-INF/kmodule.xml and the rules under rules/ on the class path; it is
 * built when the class is loaded (the Spring bean or the first charge loads it), and init() builds
 * it again only if that failed.
 */
package com.zk.park.init;

import com.zk.common.bean.InitRunnable;
import com.zk.park.entity.ParkRecordout;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.kie.api.KieServices;
import org.kie.api.event.rule.DefaultRuleRuntimeEventListener;
import org.kie.api.event.rule.ObjectInsertedEvent;
import org.kie.api.runtime.KieSession;
import org.kie.api.runtime.rule.FactHandle;

/**
 * 计费规则引擎初始化
 */
public class EngineInit implements InitRunnable {

    private static final Logger logger = Logger.getLogger(EngineInit.class);

    /** kmodule.xml 中的会话名 */
    public static final String SESSION_NAME = "parkChargeSession";

    /** 计费会话（ParkEngineProcess 加锁使用） */
    public static KieSession kieSession = createSession();

    @Override
    public void init() {
        if (kieSession == null) {
            kieSession = createSession();
        }
    }

    private static KieSession createSession() {
        try {
            final KieSession session = KieServices.Factory.get().getKieClasspathContainer().newKieSession(SESSION_NAME);
            // ParkRecordout is the first fact of every charge. Facts still in the session then were
            // left by a charge that failed before its rules fired; they are dropped so that the
            // two charges do not mix.
            session.addEventListener(new DefaultRuleRuntimeEventListener() {
                @Override
                public void objectInserted(ObjectInsertedEvent event) {
                    if (event.getObject() instanceof ParkRecordout) {
                        for (FactHandle handle : new ArrayList<FactHandle>(session.getFactHandles())) {
                            if (handle != event.getFactHandle()) {
                                session.delete(handle);
                            }
                        }
                    }
                }
            });
            logger.info("park charge rules loaded");
            return session;
        } catch (RuntimeException e) {
            logger.error("park charge rules failed to load", e);
            return null;
        }
    }
}
