/*
 * Serves shops as a Spring service; all behaviour is inherited from BaseBiz over IParkShopDao.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkShopBiz;
import com.zk.park.dao.IParkShopDao;
import com.zk.park.entity.ParkShop;

import org.springframework.stereotype.Service;

@Service
public class ParkShopBiz extends BaseBiz<ParkShop, IParkShopDao> implements IParkShopBiz {

}
