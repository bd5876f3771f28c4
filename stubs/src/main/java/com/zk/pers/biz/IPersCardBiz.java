/*
 * Stand-in for the platform's card service (com.zk.pers.biz.IPersCardBiz).
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCard;

import java.util.List;

public interface IPersCardBiz extends IBaseBiz<PersCard> {

    /** 某人员编号的卡 */
    List<PersCard> getCardListByPin(String pin);
}
