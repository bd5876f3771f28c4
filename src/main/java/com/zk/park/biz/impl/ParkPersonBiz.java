/*
 * Owner (person) service. The name search is narrowed to the current user's departments, the same
 * rule as the authorization list: a superuser, or a user without departments, sees everyone.
 */
package com.zk.park.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.dao.IParkPersonDao;
import com.zk.park.entity.ParkPerson;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ParkPersonBiz extends BaseBiz<ParkPerson, IParkPersonDao> implements IParkPersonBiz {

    @Override
    public List<ParkPerson> getParkPersonByPerPersonName(String name) {
        List<Integer> deptIds = null;
        AuthUser user = AuthPermUtil.getCurrentUser();
        if (user != null && !Boolean.TRUE.equals(user.getIsSuperuser())) {
            List<Integer> ids = find("select d.id from PersDepartment d join d.authUserSet au where au.id = ?",
                    user.getId());
            if (ids != null && !ids.isEmpty()) {
                deptIds = ids;
            }
        }
        return dao.getParkPersonByPerPersonName(name, deptIds);
    }

}
