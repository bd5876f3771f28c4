/*
 * Stand-in for the platform's person service (com.zk.pers.biz.impl). Saving or deleting a person
 * here calls every PersPersonInnerInvokeAbstract bean as the platform does: edit(person, params)
 * after the save, delRealById(params with "ids") before the delete. A hook's exception (e.g. the
 * park module refusing to delete a person who has authorizations) aborts the transaction.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("persPersonBiz")
public class PersPersonBiz extends BaseBiz<PersPerson, IPersPersonDao> implements IPersPersonBiz {

    @Autowired
    private IPersCardDao persCardDao;

    @Override
    public PersPerson getPersonByPin(String pin) {
        return dao.findUniqueBy("pin", pin);
    }

    @Override
    public int getPersonCountByPinAndName(AuthUser authUser, String pin, String name) {
        StringBuilder hql = new StringBuilder("select count(p.id) from PersPerson p left join p.dept d"
                + " where p.status = 0 and p.personType = 0 and (d is null or d.status = 0)");
        List<Object> values = new ArrayList<Object>();
        if (Validator.isNotNull(pin) || Validator.isNotNull(name)) {
            hql.append(" and (p.pin like ? or p.name like ? or p.lastName like ?)");
            values.add("%" + (pin == null ? "" : pin) + "%");
            values.add("%" + (name == null ? "" : name) + "%");
            values.add("%" + (name == null ? "" : name) + "%");
        }
        if (authUser != null && !Boolean.TRUE.equals(authUser.getIsSuperuser())
                && Validator.isNotNull(authUser.getDeptSet())) {
            hql.append(" and d.id in (select pd.id from PersDepartment pd join pd.authUserSet au where au.id = ?)");
            values.add(authUser.getId());
        }
        Integer count = dao.countByHql(hql.toString(), values.toArray());
        return count == null ? 0 : count;
    }

    @Override
    public PersPerson savePerson(PersPerson person, Map<String, Object> params) {
        if (person.getPersonType() == null) {
            person.setPersonType((short) 0);
        }
        if (person.getStatus() == null) {
            person.setStatus((short) 0);
        }
        person.setChangeTime(new Timestamp(System.currentTimeMillis()));
        PersPerson saved = dao.merge(person);
        dao.flush();
        Map<String, Object> hookParams = new HashMap<String, Object>();
        if (params != null) {
            hookParams.putAll(params);
        }
        hookParams.put("id", saved.getId());
        hookParams.put("pin", saved.getPin());
        for (PersPersonInnerInvokeAbstract hook : hooks()) {
            hook.edit(saved, hookParams);
        }
        return saved;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void delPerson(String ids) {
        List<Integer> idList = StringUtil.stringToList(ids);
        if (idList.isEmpty()) {
            return;
        }
        Map<String, Object> hookParams = new HashMap<String, Object>();
        hookParams.put("ids", ids);
        hookParams.put("curSystem", "pers");
        for (PersPersonInnerInvokeAbstract hook : hooks()) {
            hook.delRealById(hookParams);
        }
        for (Integer id : idList) {
            List<PersCard> cards = persCardDao.find("from PersCard c where c.person.id = ?", id);
            if (!cards.isEmpty()) {
                persCardDao.delete(cards);
            }
            PersPerson person = dao.get(id);
            if (person != null) {
                dao.delete(person);
            }
        }
    }

    private static Collection<PersPersonInnerInvokeAbstract> hooks() {
        return ApplicationContextUtil.getContext().getBeansOfType(PersPersonInnerInvokeAbstract.class).values();
    }
}
