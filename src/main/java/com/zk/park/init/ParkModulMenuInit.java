/*
 * Registers the park module's single menu entry, the parking-area list action opened with
 * type=custom, under the key "park".
 */
package com.zk.park.init;

import com.google.common.collect.HashMultimap;
import com.zk.common.bean.IModuleMenu;

public class ParkModulMenuInit implements IModuleMenu {

	@Override
	public HashMultimap<String, String> getModuleMenus() {
		HashMultimap<String, String> menus = HashMultimap.create();
		menus.put("park", "park_listParkParkingAreaEx.action?type=custom");
		return menus;
	}
}
