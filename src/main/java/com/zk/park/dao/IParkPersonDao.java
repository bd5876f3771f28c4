/*
 * Declares owner (person) queries: a name search within a set of person ids, a copy of person data
 * into the parking tables, and a paged name search with its count.
 */
package com.zk.park.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.park.entity.ParkPerson;

import java.util.List;

public interface IParkPersonDao extends IBaseDao<ParkPerson> {

    /**
     * Narrows a name search to the given person ids; the list and its contents are handled by the
     * implementation.
     */
    List<ParkPerson> getParkPersonByPerPersonName(String name, List<Integer> personIds);

    /**
     * 同步人员信息到Park中
     * @Title: copyPersPersonToPark
     */
    void copyPersPersonToPark();

    /**
     * 查询前pageSize的按name模糊匹配的数据
     * @param pageNo
     * @param pageSize
     * @param valueName 
     * @return
     * List<ParkPerson>
     * @Title: getParkPerson
     */
    List<ParkPerson> getParkPerson(int pageNo, int pageSize, String valueName);
    
    /**
     * 
     * @Title: getParkPersonCountByName
     * @Description: 获取当前车主总数
     * @return
     * int
     */
    int getParkPersonCountByName(String valueName);
}
