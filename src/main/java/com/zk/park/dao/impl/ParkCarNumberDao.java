/*
 * Hibernate-backed plate-number DAO. Two queries run stored HQL through SQLUtil.getHQL, one joins
 * the owning person by id, and getCarNumberByPrec does a two-pass plate match: exact first, then
 * fuzzy using the park.entryPrecision property.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkCarNumberDao;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkCarNumberDao extends BaseDao<ParkCarNumber> implements IParkCarNumberDao {

    @Override
    public List<Object> getCarNumberIdNotAuthorizeSet() {
        // The stored query is run with no positional parameters.
        return find(SQLUtil.getHQL("park.parkCarNumber.getCarNumberIdNotAuthorizeSet"), new Object[]{});
    }
    
    @Override
    public List<ParkCarNumber> getCarNumberByPerName(String name) {
        // The name is bound as the only positional parameter, so the stored query must declare
        // exactly one placeholder.
        return find(SQLUtil.getHQL("park.parkCarNumber.getCarNumberByPerName"), new Object[]{name});
    }

    @Override
    public List<ParkCarNumber> getCarNumberByPersonId(Integer personId) {
        Criteria criteria = createCriteria();
        // Aliasing parkPerson lets the restriction compare the associated person's id.
        criteria.createAlias("parkPerson", "parkPerson");
        criteria.add(Restrictions.eq("parkPerson.id", personId));
        List<ParkCarNumber> parkCarNumberList = criteria.list();
        return parkCarNumberList;
    }

    @Override
    public ParkCarNumber getCarNumberByPrec(String license) {
        ParkCarNumber carNumber = null;
        // 精确匹配查询
        Criteria criteria = this.createCriteria();
        // The exact pass matches the plate text only.
        criteria.add(Restrictions.eq("carNumber", license));
        if (Validator.isNotNull(criteria.list())) {
            // 如果有匹配数据即使用第一个数据
            carNumber = (ParkCarNumber) criteria.list().get(0);
        } else {
            // A second Criteria is used so the exact restriction from the first pass is not
            // combined with the fuzzy one.
            Criteria criteriaEx = this.createCriteria();
            // The precision comes from configuration here, and a non-numeric value throws
            // NumberFormatException.
            Short entryPrecision = Short.valueOf(PropertiesUtil.getValue("park.entryPrecision"));
            // 精度不为精确匹配，且车牌长度大于精度时进行模糊查询
            if (!ParkConstUtil.EXACT_MATCH.equals(entryPrecision) && 
                    license.length() > entryPrecision) {
                // Fuzzy matching applies only when the precision is not exact and the plate is
                // longer than it; otherwise the equality test is simply repeated.
                Disjunction dis = Restrictions.disjunction();
                List<String> conditions = ParkCommonUtil.getLicenseCondition(license, entryPrecision);
                for (String condition : conditions) {
                    dis.add(Restrictions.like("carNumber", condition));
                }
                criteriaEx.add(dis);
            } else {
                criteriaEx.add(Restrictions.eq("carNumber", license));
            }
            // 以下处理只查找第一条数据
            if (Validator.isNotNull(criteriaEx.list())) {
                // Only the first fuzzy match is returned, and the result is null when nothing
                // matches in either pass.
                carNumber = (ParkCarNumber) criteriaEx.list().get(0);
            }
        }
        return carNumber;
    }
}
