/*
 * Starts the Spring context set up by ParkTestBase and checks that some IModuleMenu bean lists the
 * custom parking-area list action under its park menu entry.
 */
package com.zk.park;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zk.common.bean.IModuleMenu;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/** 上下文能启动, 模块菜单入口指向车场区域列表. */
class ContextStartTest extends ParkTestBase {

    @Autowired
    private ApplicationContext context;

    @Test
    void menuEntryOpensParkingAreaList() {
        // anyMatch stops at the first matching menu and is false when no IModuleMenu bean exists.
        boolean found = context.getBeansOfType(IModuleMenu.class).values().stream()
                .anyMatch(menu -> menu.getModuleMenus().get("park")
                        .contains("park_listParkParkingAreaEx.action?type=custom"));
        assertTrue(found, "no IModuleMenu bean gives the parking-area list entry");
    }
}
