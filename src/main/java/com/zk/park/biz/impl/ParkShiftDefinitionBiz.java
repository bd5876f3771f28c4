/*
 * Resolves which shift is in force at the current clock time for one pavilion and returns its name
 * and id as JSON. A cross-day shift for the pavilion is tested by hand first, since its window
 * wraps past midnight; otherwise the DAO's time query picks the shift, and a localized not-set
 * name with id 0 is returned when none matches.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkShiftDefinitionBiz;
import com.zk.park.dao.IParkShiftDefinitionDao;
import com.zk.park.entity.ParkShiftDefinition;
import com.zk.park.util.ParkConstUtil;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Service;

/**
 * @Description:班次定义BIZ实现层
 */
@Service
public class ParkShiftDefinitionBiz extends BaseBiz<ParkShiftDefinition, IParkShiftDefinitionDao>
		implements IParkShiftDefinitionBiz {

	@Override
	public JSONObject getShiftByNowTime(Integer pavilioId) {
		JSONObject shiftInfoJson = new JSONObject();
		List<ParkShiftDefinition> parkShiftDefinitionList = null;

		// 获取现在几点
		Date date = new Date();
		// Formatting and reparsing through HH:mm:ss drops the date, leaving a time on the epoch
		// day that compares with the stored Time values by clock time only.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		String nowDateString = sdf.format(date);
		Time nowTime = null;
		try {
			nowTime = new Time(sdf.parse(nowDateString).getTime());
			// 判断是否为跨天班次
			ParkShiftDefinition parkShiftDefinition = this.dao.findUniqueByProperties(
					new String[] { "crossDay", "parkPavilio.id" },
					new Object[] { ParkConstUtil.SHIFT_CROSSDAY_YES, pavilioId });

			// For a shift from 22:00 to 06:00, a now of 14:00 is after the end and before the
			// start, so the other shifts are queried; at 23:00 or 03:00 the cross-day shift is
			// returned at once.
			if (Validator.isNotNull(parkShiftDefinition)) {
				Time startTimeDB = (Time) parkShiftDefinition.getStartTime();
				Time endTimeDB = (Time) parkShiftDefinition.getEndTime();
				// 跨日班次单独判断
				if (nowTime.compareTo(endTimeDB) == 1 && startTimeDB.compareTo(nowTime) == 1) {
					// 当前时间不在跨天班次内，按所属亭查询班次
					parkShiftDefinitionList = this.dao.getShiftByNowTime(nowTime, pavilioId);
				} else {
					shiftInfoJson.put("shiftName", parkShiftDefinition.getName());
					shiftInfoJson.put("shiftId", parkShiftDefinition.getId());
					return shiftInfoJson;
				}
			} else {
				// 查找当前时间点处于哪个班次时间内
				parkShiftDefinitionList = this.dao.getShiftByNowTime(nowTime, pavilioId);
			}

			// Only the first matching shift is used.
			if (Validator.isNotNull(parkShiftDefinitionList)) {
				ParkShiftDefinition parkShiftDefinition1 = parkShiftDefinitionList.get(0);
				shiftInfoJson.put("shiftName", parkShiftDefinition1.getName());
				shiftInfoJson.put("shiftId", parkShiftDefinition1.getId());
			} else {
				shiftInfoJson.put("shiftName", PageUtil.i18n("${park_shift_notSettingName}"));
				shiftInfoJson.put("shiftId", 0);
			}
			return shiftInfoJson;
		} catch (Exception e) {
			// Checked exceptions from the parse and the JSON puts are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The HQL fragment and time range go to the DAO unchanged.
	 */
	@Override
	public List<ParkShiftDefinition> isExistTime(Time startTime, Time endTime, String hql,Integer pavilioId) {
		return this.dao.isExistTime(startTime, endTime, hql,pavilioId);
	}
}
