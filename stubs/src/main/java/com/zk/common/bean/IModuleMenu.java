/*
 * Stand-in for the platform's module-menu hook (com.zk.common.bean.IModuleMenu): module code ->
 * menu entry URLs, linked from the start page.
 */
package com.zk.common.bean;

import com.google.common.collect.Multimap;

public interface IModuleMenu {

    Multimap<String, String> getModuleMenus();
}
