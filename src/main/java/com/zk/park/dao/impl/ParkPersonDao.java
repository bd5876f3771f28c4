/*
 * Searches parking persons by last name, name or pin on their linked person record. It also seeds
 * park_person from pers_person with a native insert. The paged search and its count apply the same
 * case-insensitive filters, so totals agree with the pages.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkPersonDao;
import com.zk.park.entity.ParkPerson;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkPersonDao extends BaseDao<ParkPerson> implements IParkPersonDao {

    @Override
    public List<ParkPerson> getParkPersonByPerPersonName(String name, List<Integer> deptIds) {
        Criteria criteria = this.createCriteria();
        criteria.createAlias("person", "person");
        // Only persons whose personType is 0 are offered. Unlike the paged search, these LIKE
        // matches are case-sensitive.
        criteria.add(Restrictions.eq("person.personType", (short)0));
        criteria.add(Restrictions.or(Restrictions.like("person.lastName", '%'+name+'%'),
        		Restrictions.or(Restrictions.like("person.name", '%'+name+'%'),Restrictions.like("person.pin", '%'+name+'%'))));
        // The department filter applies only when Validator.isNotNull accepts deptIds.
        if(Validator.isNotNull(deptIds)){
            criteria.add(Restrictions.in("person.dept.id", deptIds));
        }
        // Results are capped at the first 20 matches, with no paging.
        criteria.setFirstResult(0);
        criteria.setMaxResults(20);
        List<ParkPerson> parkPersonList =criteria.list();

        return parkPersonList;
    }

    @Override
    public void copyPersPersonToPark() {
        // Native SQL that adds one park_person row per pers_person row, reusing its id and setting
        // people_type to 0. The statement has no condition, so it selects every pers_person row.
        this.excuteSQL("insert into park_person (id, people_type) select id,0 from pers_person");
    }

    @Override
    public List<ParkPerson> getParkPerson(int pageNo, int pageSize, String name) {
        Criteria criteria = this.createCriteria();
        criteria.createAlias("person", "person");
        criteria.add(Restrictions.or(Restrictions.like("person.lastName", '%'+name+'%').ignoreCase(),
        		Restrictions.or(Restrictions.like("person.name", '%'+name+'%').ignoreCase(),Restrictions.like("person.pin", '%'+name+'%').ignoreCase())));

        // pageNo is 1-based: pageNo 2 with pageSize 10 skips 10 rows.
        criteria.setFirstResult((pageNo - 1) * pageSize);
        criteria.setMaxResults(pageSize);
        List<ParkPerson> parkPersonList =criteria.list();

        return parkPersonList;
    }

    @Override
    public int getParkPersonCountByName(String name) {
        Criteria criteria = this.createCriteria();
        criteria.createAlias("person", "person");
        criteria.add(Restrictions.or(Restrictions.like("person.lastName", '%'+name+'%').ignoreCase(),
        		Restrictions.or(Restrictions.like("person.name", '%'+name+'%').ignoreCase(),Restrictions.like("person.pin", '%'+name+'%').ignoreCase())));
        Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();

        return Integer.valueOf(count.toString());
    }

}
