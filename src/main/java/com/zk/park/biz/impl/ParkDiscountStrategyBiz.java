/*
 * Offers discount strategies as a Spring service that only inherits BaseBiz, so all reads and
 * writes go through IParkDiscountStrategyDao.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkDiscountStrategyBiz;
import com.zk.park.dao.IParkDiscountStrategyDao;
import com.zk.park.entity.ParkDiscountStrategy;

import org.springframework.stereotype.Service;

@Service
public class ParkDiscountStrategyBiz extends BaseBiz<ParkDiscountStrategy, IParkDiscountStrategyDao> implements IParkDiscountStrategyBiz {

}
