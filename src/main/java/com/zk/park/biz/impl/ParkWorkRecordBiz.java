/*
 * Work-record (duty) service. addWorkRecord opens the record that every later entry and exit of
 * the pavilion looks up by {handoverState = WORKRECORD_HANDOVERSTATE_YES, pavilioId} and takes the
 * duty user from, so it stores exactly that state, the pavilion id and the current user.
 */
package com.zk.park.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.park.biz.IParkShiftDefinitionBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.dao.IParkWorkRecordDao;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkWorkRecord;
import com.zk.park.util.ParkConstUtil;

import java.sql.Timestamp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ParkWorkRecordBiz extends BaseBiz<ParkWorkRecord, IParkWorkRecordDao> implements IParkWorkRecordBiz {

    @Autowired
    private IParkShiftDefinitionBiz parkShiftDefinitionBiz;

    @Override
    public void addWorkRecord(ParkPavilio parkPavilio) {
        ParkWorkRecord workRecord = new ParkWorkRecord();
        workRecord.setHandoverState(ParkConstUtil.WORKRECORD_HANDOVERSTATE_YES);
        workRecord.setPavilioId(parkPavilio.getId());
        workRecord.setPavilioName(parkPavilio.getName());
        workRecord.setStartTime(new Timestamp(System.currentTimeMillis()));
        // 当前班次名称, 未设置班次时为"未设置"的提示文字
        workRecord.setShiftDefinitionName(
                parkShiftDefinitionBiz.getShiftByNowTime(parkPavilio.getId()).optString("shiftName"));
        // 值班人员为当前登录用户
        AuthUser user = AuthPermUtil.getCurrentUser();
        if (user != null) {
            workRecord.setAuthUserId(user.getId());
            workRecord.setAuthUserName(user.getUsername());
        }
        save(workRecord);
    }

}
