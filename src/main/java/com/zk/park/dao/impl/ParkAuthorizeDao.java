/*
 * Hibernate-backed authorization DAO. getAuthorByPrec first tries an exact plate match and, only
 * when that finds nothing, retries with a fuzzy match whose tolerance comes from the
 * park.entryPrecision property. The paging and count methods are used as a pair.
 */
package com.zk.park.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.park.dao.IParkAuthorizeDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class ParkAuthorizeDao extends BaseDao<ParkAuthorize> implements IParkAuthorizeDao {

    @Override
    public List<ParkAuthorize> getAuthorByCarType(String carType) {
        // The query text is read by key through SQLUtil.getHQL and always bound with the single
        // positional value "tempA".
        List<ParkAuthorize> retAry = find(SQLUtil.getHQL("park.parkAuthorizeDao.getAuthorByCarType"),
                new Object[] { "tempA" });
        return retAry;
    }

    @Override
    public ParkAuthorize getAuthorByPrec(String carNumber) {
        ParkAuthorize auth = null;
        // 精确匹配查询
        Criteria criteria = this.createCriteria();
        // Aliasing the parkCarNumber association lets the restriction compare on the joined
        // plate's carNumber field.
        criteria.createAlias("parkCarNumber", "parkCarNumber");
        criteria.add(Restrictions.eq("parkCarNumber.carNumber", carNumber));
        // When Validator.isNotNull accepts the result list, the first row is taken and the fuzzy
        // pass is skipped entirely.
        if (Validator.isNotNull(criteria.list())) {
            // 如果有匹配数据即使用第一个数据
            auth = (ParkAuthorize) criteria.list().get(0);
        } else {
            // A fresh Criteria is built because the first one already holds the exact-match
            // restriction.
            Criteria criteriaEx = this.createCriteria();
            criteriaEx.createAlias("parkCarNumber", "parkCarNumber");
            // A non-numeric property value makes Short.valueOf throw NumberFormatException, so
            // this lookup depends on park.entryPrecision being set to a number.
            Short entryPrecision = Short.valueOf(PropertiesUtil.getValue("park.entryPrecision"));
            // 精度不为精确匹配，且车牌长度大于精度时进行模糊查询
            if (!ParkConstUtil.EXACT_MATCH.equals(entryPrecision) && carNumber.length() > entryPrecision) {
                // The fuzzy branch runs only when the precision is not exact and the plate is
                // longer than it: with a precision of 6, a 7-character plate goes through here,
                // while a 6-character plate falls back to equality. The LIKE patterns from
                // getLicenseCondition are ORed together, so matching any one of them is enough.
                Disjunction dis = Restrictions.disjunction();
                List<String> conditions = ParkCommonUtil.getLicenseCondition(carNumber, entryPrecision);
                for (String condition : conditions) {
                    dis.add(Restrictions.like("parkCarNumber.carNumber", condition));
                }
                criteriaEx.add(dis);
            } else {
                criteriaEx.add(Restrictions.eq("parkCarNumber.carNumber", carNumber));
            }
            // 以下处理只查找第一条数据
            if (Validator.isNotNull(criteriaEx.list())) {
                // Stays null when neither pass matches, so callers must handle a null result.
                auth = (ParkAuthorize) criteriaEx.list().get(0);
            }
        }
        return auth;
    }

    @Override
    public List<ParkAuthorize> getParkAuthorize(int pageNo, int pageSize) {
        // Pages are numbered from 1: pageNo 3 with pageSize 20 skips 40 rows and returns rows 41
        // to 60.
        Criteria criteria = this.createCriteria();
        //设置起始页
        criteria.setFirstResult((pageNo - 1) * pageSize);
        //设置返回记录条数
        criteria.setMaxResults(pageSize);
        List<ParkAuthorize> ParkAuthorizeList = criteria.list();
        return ParkAuthorizeList;
    }

    @Override
    public int getParkAuthorizeCount() {
        Criteria criteria = this.createCriteria();
        // rowCount yields a numeric object that is turned into an int through its text, so a count
        // above Integer.MAX_VALUE would make Integer.valueOf throw.
        Object count = criteria.setProjection(Projections.rowCount()).uniqueResult();
        return Integer.valueOf(count.toString());
    }

}
