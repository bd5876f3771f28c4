/*
 * Serves the admin screens for temporary-vehicle charging rules. getById prepares the edit page
 * with temporary car types, the bound parking lot and the charge rows, split into a by-time list
 * and a by-cycle list. edit rebuilds the rule's child rows from whichever list matches the chosen
 * mode and merges the rule, and del removes rules. When a rule whose car type code is "tempA" is
 * saved or deleted, each device from parkDeviceBiz.getOfflineDevice(null, null, null) is told to
 * sync or clear its charging data, and any device failure text is collected into msgStr. The two
 * extend lists are bound from the request through their setters before edit reads them.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkTemporaryChargeBiz;
import com.zk.park.biz.IParkTemporaryChargeExtendBiz;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkTemporaryCharge;
import com.zk.park.entity.ParkTemporaryChargeExtend;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Description: 停车场管理子系统 临时收费设置管理
 */
@Controller
@Scope("prototype")
public class ParkTemporaryChargeAction extends CrudAction<ParkTemporaryCharge, IParkTemporaryChargeBiz> {
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	@Autowired
	private IParkTemporaryChargeExtendBiz parkTemporaryChargeExtendBiz;
	@Autowired
	private IParkParkingLotBiz parkParkingLotBiz;
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	/**
	 * Rows submitted for the by-time mode; edit iterates them only when chargeMode is BY_TIME and
	 * skips null entries.
	 */
	private List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendByTime;
	/**
	 * Rows submitted for the by-cycle mode; edit iterates them only when chargeMode is BY_CYCLE
	 * and skips null entries.
	 */
	private List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendByCycle;

	/**去新增Page*/
	@Override
	public String getById() {
		// Only car types whose type equals CAR_TYPE_TEMP are offered on the page; the empty list
		// is replaced by the findBy result.
		List<ParkCarType> parkCarTypeList = new ArrayList<ParkCarType>();
		//获取汽车类型
		parkCarTypeList = parkCarTypeBiz.findBy("type", ParkConstUtil.CAR_TYPE_TEMP, "id", true);
		request.setAttribute("parkCarTypeList", parkCarTypeList);

		List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendList = new ArrayList<ParkTemporaryChargeExtend>();
		// With an id the stored rule is loaded for editing; without one the page opens for a new
		// rule with a single blank row.
		if (Validator.isNotNull(id)) {//去修改
			entity = biz.get(id);
			request.setAttribute("editPage", true);
			ParkParkingLot parkParkingLot = entity.getParkParkingLot();
			if (Validator.isNotNull(parkParkingLot)) {
				// The lot is sent as "id^name^,", so lot 5 named North gives "5^North^,".
				StringBuffer parkParkingLotData = new StringBuffer();
				parkParkingLotData.append(parkParkingLot.getId() + "^" + parkParkingLot.getName() + "^"
								+ ",");
				request.setAttribute("parkParkingLotData", parkParkingLotData);
			}
			parkTemporaryChargeExtendList = parkTemporaryChargeExtendBiz
							.getParkTemporaryChargeExtend(entity.getId());
			// Stored rows go to the list for the rule's own mode, and the other mode's list gets
			// one blank row, so both lists reach the page non-empty.
			if (entity.getChargeMode() == BY_TIME) {// 按时间收费
				request.setAttribute("parkTemporaryChargeExtendByTimeList",
								parkTemporaryChargeExtendList);
				request.setAttribute("parkChargeMode", String.valueOf(BY_TIME));
				ParkTemporaryChargeExtend parkTemporaryChargeExtend = new ParkTemporaryChargeExtend();
				List<ParkTemporaryChargeExtend> ptceList = new ArrayList<ParkTemporaryChargeExtend>();
				ptceList.add(parkTemporaryChargeExtend);
				request.setAttribute("parkTemporaryChargeExtendByCycleList",
								ptceList);
			}
			if (entity.getChargeMode() == BY_CYCLE) {// 按周期收费
				request.setAttribute("parkTemporaryChargeExtendByCycleList",
								parkTemporaryChargeExtendList);
				request.setAttribute("parkChargeMode", String.valueOf(BY_CYCLE));
				ParkTemporaryChargeExtend parkTemporaryChargeExtend = new ParkTemporaryChargeExtend();
				List<ParkTemporaryChargeExtend> ptceList = new ArrayList<ParkTemporaryChargeExtend>();
				ptceList.add(parkTemporaryChargeExtend);
				request.setAttribute("parkTemporaryChargeExtendByTimeList",ptceList);
			}
			request.setAttribute("editPage", true);// 菜单界面添加和按钮名称的controler
		} else {
			// For a new rule one single-row list is shared by both modes, and the mode defaults to
			// BY_TIME, which matches the "1" sent as parkChargeMode.
			ParkTemporaryChargeExtend parkTemporaryChargeExtend = new ParkTemporaryChargeExtend();
			parkTemporaryChargeExtendList.add(parkTemporaryChargeExtend);
			entity.setChargeMode(BY_TIME);// 默认按时间收费
			request.setAttribute("parkTemporaryChargeExtendByTimeList",parkTemporaryChargeExtendList);
			request.setAttribute("parkTemporaryChargeExtendByCycleList",parkTemporaryChargeExtendList);
			request.setAttribute("parkChargeMode","1");
		}
		return "editPage";
	}

	/**保存*/
	@LogRequest(requestParams = "entity.name")
	public String edit() {
		if (entity.getChargeMode() == BY_TIME) {// 按时间收费
			// When an existing rule switches from cycle to time, the rows stored under the old
			// mode are deleted first.
			if (Validator.isNotNull(entity.getId())) {
				ParkTemporaryCharge parkTemporaryCharge = (ParkTemporaryCharge) biz
								.get(entity.getId());
				if (parkTemporaryCharge.getChargeMode() == BY_CYCLE) {// 类型变化
					List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendList = parkTemporaryCharge
									.getTemporaryChargeExtendList();
					int count = parkTemporaryChargeExtendList.size();
					// Index 0 is taken on every pass because each pass removes that element, so
					// count passes empty the list; indexing by i would skip rows as the list
					// shrinks.
					for (int i = 0; i < count; i++) {
						ParkTemporaryChargeExtend h = parkTemporaryChargeExtendList
										.get(0);
						parkTemporaryChargeExtendList.remove(h);
						parkTemporaryChargeExtendBiz.delete(h);
					}
				}
			}
				// 删除子项 使用listload进行删除
			if (Validator.isNotNull(entity.getId())) {
				List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendListOld = ((ParkTemporaryCharge) biz
								.get(entity.getId()))
								.getTemporaryChargeExtendList();
				int count = parkTemporaryChargeExtendListOld.size();
				for (int i = 0; i < count; i++) {
					ParkTemporaryChargeExtend parkTemporaryChargeExtend = parkTemporaryChargeExtendListOld
									.get(0);
					parkTemporaryChargeExtendListOld
									.remove(parkTemporaryChargeExtend);
					parkTemporaryChargeExtendBiz.delete(parkTemporaryChargeExtend);
				}
			}

			for (ParkTemporaryChargeExtend parkTemporaryChargeExtend : parkTemporaryChargeExtendByTime) {
				if (null == parkTemporaryChargeExtend) {
					continue;
				}
				// An unset payPerView or crossDay is stored as 0, then each row is linked back to
				// entity and appended to its child list.
				if (Validator.isNull(parkTemporaryChargeExtend.getPayPerView())) {
					parkTemporaryChargeExtend.setPayPerView((short) 0);
				}
				if (Validator.isNull(parkTemporaryChargeExtend.getCrossDay())) {
					parkTemporaryChargeExtend.setCrossDay((short) 0);
				}
				// 加入子项
				parkTemporaryChargeExtend.setParkTemporaryCharge(entity);
				entity.getTemporaryChargeExtendList().add(parkTemporaryChargeExtend);
			}
		} else if (entity.getChargeMode() == BY_CYCLE) {// 按周期收费
			// Mirror of the by-time branch: a rule switching from time to cycle loses its old
			// rows, then the submitted cycle rows replace the current ones.
			if (Validator.isNotNull(entity.getId())) {
				ParkTemporaryCharge parkTemporaryCharge = (ParkTemporaryCharge) biz.get(entity.getId());
				if (parkTemporaryCharge.getChargeMode() == BY_TIME) {// 类型变化
					List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendList = parkTemporaryCharge.getTemporaryChargeExtendList();
					int count = parkTemporaryChargeExtendList.size();
					for (int i = 0; i < count; i++) {
						ParkTemporaryChargeExtend h = parkTemporaryChargeExtendList.get(0);
						parkTemporaryChargeExtendList.remove(h);
						parkTemporaryChargeExtendBiz.delete(h);
					}
				}
			}
				// 删除子项 使用listload进行删除
				if (Validator.isNotNull(entity.getId())) {
					List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendListOld = ((ParkTemporaryCharge) biz
									.get(entity.getId()))
									.getTemporaryChargeExtendList();
					int count = parkTemporaryChargeExtendListOld.size();
					for (int i = 0; i < count; i++) {
						ParkTemporaryChargeExtend parkTemporaryChargeExtend = parkTemporaryChargeExtendListOld
										.get(0);
						parkTemporaryChargeExtendListOld
										.remove(parkTemporaryChargeExtend);
						parkTemporaryChargeExtendBiz.delete(parkTemporaryChargeExtend);
					}
				}
				for (ParkTemporaryChargeExtend parkTemporaryChargeExtend : parkTemporaryChargeExtendByCycle) {
					if (null == parkTemporaryChargeExtend) {
						continue;
					}

					if (Validator.isNull(parkTemporaryChargeExtend.getPayPerView())) {
						parkTemporaryChargeExtend.setPayPerView((short) 0);
					}
					if (Validator.isNull(parkTemporaryChargeExtend.getCrossDay())) {
						parkTemporaryChargeExtend.setCrossDay((short) 0);
					}
					// 加入子项
					parkTemporaryChargeExtend.setParkTemporaryCharge(entity);
					entity.getTemporaryChargeExtendList().add(parkTemporaryChargeExtend);
				}
		}

		// 特例
		if (Validator.isNull(entity.getIncludingFlag())) {
			entity.setIncludingFlag((short) 0);
		}
		// 特例
		if (Validator.isNull(entity.getCysFreeminute())) {
			entity.setCysFreeminute((short) 0);
		}
		// 特例
		if (Validator.isNull(entity.getBestraddleTime())) {
			entity.setBestraddleTime((short) 0);
		}
		// 特例
		if (Validator.isNull(entity.getEnableScrollingBilling())) {
			entity.setEnableScrollingBilling((short) 0);
		}
		// 特例
		if (Validator.isNull(entity.getFreeMinutes())) {
			entity.setFreeMinutes((short) 0);
		}
		
		// The instance returned by merge is used from here on; its id and car type drive the reply
		// and the device sync.
		ParkTemporaryCharge parkTemporaryChargeEx = (ParkTemporaryCharge) biz.merge(entity);
		
		// With isTestSubmit=true the caller gets the saved id back and device replies are ignored;
		// otherwise device failures become the message.
		String isTestSubmit = request.getParameter("isTestSubmit");
		if ("true".equals(isTestSubmit)) {
			// 返回测试结果
			writerRetResult("isTestSubmit", parkTemporaryChargeEx.getId().toString());
			// Only rules for the car type coded "tempA" are pushed to devices.
			if (parkTemporaryChargeEx.getParkCarType().getCode().equals("tempA")) {//只需要同步标准类型的计费
				//获取设备列表
				List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
				for (ParkDevice parkDevice : parkDeviceList) {
					parkDeviceBiz.syncCharging(parkDevice.getIpAddress());
				}
			}
		} else {
			if (parkTemporaryChargeEx.getParkCarType().getCode().equals("tempA")) {//只需要同步标准类型的计费
				StringBuffer result = new StringBuffer();
				
				//获取设备列表
				List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
				for (ParkDevice parkDevice : parkDeviceList) {
					JSONObject retJson = this.parkDeviceBiz.syncCharging(parkDevice.getIpAddress());
					// getDevResult may add text to result for each device reply; any text
					// collected at all is reported as a failure, with the localized
					// park_device_syncChargeFail text appended and the whole string placed in
					// msgStr.
					ParkCommonUtil.getDevResult(retJson, parkDevice.getName(), result);
				}
				if (Validator.isNotNull(result.toString())) {
					result.append(ApplicationContextUtil.getValue("park_device_syncChargeFail"));
					msgStr = result.toString();
				}
			}
			
			writerRetResult(retStr, msgStr);
		}
		return null;
	}
	/**删除*/
	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = 	{ "name" }) })
	public String del() {
		// For each id in idsArr, a "tempA" rule first has charging cleared on the devices and is
		// then deleted; msgStr keeps the failure text of the last rule that produced any.
		for (Integer id : idsArr) {
			entity = biz.get(id);
			if (entity.getParkCarType().getCode().equals("tempA")) {//只需要同步标准类型的计费
				StringBuffer result = new StringBuffer();
				//获取设备列表
				List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
				for (ParkDevice parkDevice : parkDeviceList) {
					JSONObject retJson = this.parkDeviceBiz.cleanCharging(parkDevice.getIpAddress());
					ParkCommonUtil.getDevResult(retJson, parkDevice.getName(), result);
				}
				if (Validator.isNotNull(result.toString())) {
					result.append(ApplicationContextUtil.getValue("park_device_syncChargeFail"));
					msgStr = result.toString();
				}
			}
			biz.deleteById(id);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	/**
	 * 通过停车场加载临时车事例
	 * 追加车场下已拥有的车型
	 * 机动
	 **/
	public String getCarTypeListByLot() {
		// Replies {"carTypeList":[{"carTypeId":…},…]}, listing disabled temporary car types
		// followed by the car type of each charge rule already on the lot, so a type that is both
		// disabled and in use appears twice.
		JSONObject result = new JSONObject();

		JSONArray carTypeList = new JSONArray();
		String parkingLotId = request.getParameter("parkingLotId");
		// parkingLotId must be numeric; Integer.parseInt throws on a missing or non-numeric value.
		ParkParkingLot parkingLot = parkParkingLotBiz.get(Integer.parseInt(parkingLotId));
		Set<ParkTemporaryCharge> chargeSet = parkingLot.getTemporaryChargeSet();
		Iterator<ParkTemporaryCharge> it = chargeSet.iterator();
			try {
				 List<ParkCarType> carTypeLists = parkCarTypeBiz.findBy(new String[] { "type", "status" },
						new Object[] { ParkConstUtil.CAR_TYPE_TEMP, ParkConstUtil.DISABLE });
				 
				 for (ParkCarType pct : carTypeLists) {
						JSONObject json = new JSONObject();
						json.put("carTypeId", pct.getId());

						carTypeList.put(json);
				 }

				while (it.hasNext()) {
					ParkTemporaryCharge parkTemporaryCharge = it.next();
					JSONObject json = new JSONObject();
					json.put("carTypeId", parkTemporaryCharge.getParkCarType().getId());

					carTypeList.put(json);
				}

				result.put("carTypeList", carTypeList);
			} catch (JSONException e) {
				logger.error("JSONException:", e);
			}

		printWriter(result);
		return null;
	}

	public String isExist() {
		// biz.isExist's answer is inverted, so the reply is true when no matching rule exists.
		isExist = !biz.isExist(entity);
		writerRetResult(isExist);
		return null;
	}

	/**
	 * @return the parkTemporaryChargeExtendByTime
	 */
	public List<ParkTemporaryChargeExtend> getParkTemporaryChargeExtendByTime() {
		return parkTemporaryChargeExtendByTime;
	}

	/**
	 * @param parkTemporaryChargeExtendByTime
	 *            the parkTemporaryChargeExtendByTime to set
	 */
	public void setParkTemporaryChargeExtendByTime(
			List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendByTime) {
		this.parkTemporaryChargeExtendByTime = parkTemporaryChargeExtendByTime;
	}

	/**
	 * @return the parkTemporaryChargeExtendByCycle
	 */
	public List<ParkTemporaryChargeExtend> getParkTemporaryChargeExtendByCycle() {
		return parkTemporaryChargeExtendByCycle;
	}

	/**
	 * @param parkTemporaryChargeExtendByCycle
	 *            the parkTemporaryChargeExtendByCycle to set
	 */
	public void setParkTemporaryChargeExtendByCycle(
			List<ParkTemporaryChargeExtend> parkTemporaryChargeExtendByCycle) {
		this.parkTemporaryChargeExtendByCycle = parkTemporaryChargeExtendByCycle;
	}
	
	public void testTemporaryCharge() {
		String carType = request.getParameter("carType");
		String parkingLot = request.getParameter("parkingLot");
		String checkInTime = request.getParameter("checkInTime");
		String checkOutTime = request.getParameter("checkOutTime");
		
		// The four parameters are passed on as raw strings; parsing and the charge calculation
		// happen in biz.testTemporaryCharge.
		JSONObject resultJson = this.biz.testTemporaryCharge(carType, parkingLot, checkInTime, checkOutTime);
		printWriter(resultJson);
	}
	
	/** 按时间 */
	public static final short BY_TIME = 1;

	/** 按周期 */
	public static final short BY_CYCLE = 2;
}
