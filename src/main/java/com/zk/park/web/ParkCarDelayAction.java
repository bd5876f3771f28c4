/*
 * Web controller actions for fixed-car authorizations nearing expiry. The list view is narrowed to
 * authorizations that end within the configured warning days, and single records can be loaded for
 * editing and have their end time extended. The parkAuthorize field, not the inherited entity,
 * holds the record that is shown and bound back from the request.
 */
package com.zk.park.web;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkCarDelayBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.util.ParkCommonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkCarDelayAction extends CrudAction<ParkAuthorize, IParkCarDelayBiz> {
    ParkAuthorize parkAuthorize = new ParkAuthorize();

    @Override
    public String getAll() {
        int warnTime = Integer.parseInt(PropertiesUtil.getValue("park.fixedCarWarningDay"));
        // The expiry filter applies only when neither a plate nor a car type is being searched.
        if (Validator.isNull(entity.getParkCarNumber()) && Validator.isNull(entity.getParkCarType())) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
            // Field 5 is Calendar.DAY_OF_MONTH, so the cutoff is now plus park.fixedCarWarningDay
            // days. With 7 days, anything ending within the next week or already ended is listed.
            cal.add(5, warnTime);
            // Under an Oracle driver, end_time is turned into text with to_char before it is
            // compared with the formatted cutoff. Other databases compare the column directly with
            // the string.
            if (PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")) {
                pager.putConnectHql(" and to_char(end_time,'yyyy-mm-dd HH24:mi:ss') <='" + sdf.format(cal.getTime()) + "'");
            } else {
                pager.putConnectHql(" and end_time <='" + sdf.format(cal.getTime()) + "'");
            }
        }
        return super.getAll();
    }

    public String getWarnDayById(Object id, HttpServletRequest request) {
        // The id arrives as an Object and is parsed from its string form, so it must print as an
        // integer.
        ParkAuthorize parkAuthorize = biz.get(Integer.parseInt(id.toString()));
        // 比较当前系统的时间跟授权结束的时间
        int warnDayInt = ParkCommonUtil.getActiveTime(parkAuthorize);
        // 到期前提醒
        String warnDay = warnDayInt + "";

        // Zero or negative remaining days are shown as the localized expired label instead of a
        // number.
        if (warnDayInt <= 0) {
            warnDay = ApplicationContextUtil.getValue("park_carDelay_expired");
        }
        return warnDay;
    }

    public String getById() {
        if (Validator.isNotNull(id)) {
            parkAuthorize = biz.get(id);
            request.setAttribute("parkAuthorize", parkAuthorize);
            request.setAttribute("editPage", true);
        }
        return "editPage";
    }

    /**
     * Fix the delay time of the car.
     */
    @LogRequest(requestParams = "parkAuthorize.parkCarNumber.carNumber")
    public String edit() {
        String result = biz.FixCarDelay(parkAuthorize.getId(), request.getParameter("delayDebt"), request.getParameter("delayEndTime"),
                AuthPermUtil.getUsername());
        // A non-empty result from FixCarDelay sets retStr to ok and becomes the message. An empty
        // result leaves both fields as they were.
        if (Validator.isNotNull(result)) {
            retStr = "ok";
            msgStr = result;
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    public ParkAuthorize getParkAuthorize() {
        return parkAuthorize;
    }

    public void setParkAuthorize(ParkAuthorize parkAuthorize) {
        this.parkAuthorize = parkAuthorize;
    }

}
