/*
 * Stand-in for the platform's card service (com.zk.pers.biz.impl): cards by person pin.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("persCardBiz")
public class PersCardBiz extends BaseBiz<PersCard, IPersCardDao> implements IPersCardBiz {

    @SuppressWarnings("unchecked")
    @Override
    public List<PersCard> getCardListByPin(String pin) {
        return dao.find("from PersCard c where c.person.pin = ? order by c.id", pin);
    }
}
