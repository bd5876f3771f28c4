/*
 * Declares plate-number lookups: by owner name, by owner id, by plate, and the ids of plates that
 * have no authorization yet.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkCarNumber;

import java.util.List;

public interface IParkCarNumberDao extends IBaseDao<ParkCarNumber>{

    List<Object> getCarNumberIdNotAuthorizeSet();

    List<ParkCarNumber> getCarNumberByPerName(String perName);

    List<ParkCarNumber> getCarNumberByPersonId(Integer persId);

    /**
     * Returns a single record rather than a list, so a match on several rows yields just one of
     * them.
     */
    ParkCarNumber getCarNumberByPrec(String license);
}
