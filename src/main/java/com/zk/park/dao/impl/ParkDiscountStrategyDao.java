/*
 * Binds BaseDao to ParkDiscountStrategy and marks it @Repository for Spring;
 * IParkDiscountStrategyDao needs nothing beyond the inherited methods.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.park.dao.IParkDiscountStrategyDao;
import com.zk.park.entity.ParkDiscountStrategy;

import org.springframework.stereotype.Repository;

@Repository
public class ParkDiscountStrategyDao extends BaseDao<ParkDiscountStrategy> implements IParkDiscountStrategyDao {

}
