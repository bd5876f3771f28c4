/*
 * Web controller for parking exit records. It lists and exports exit records through HQL built
 * from request parameters. It also turns exit-lane actions into a ParkProcessParameter for the
 * exit-record business object: plate correction, manual release, central payment, free-minute and
 * car-type recounts, unmatched exits and payment polling. Each handler reads request parameters
 * and resolves the device, access door, pavilion, entry record or car type through the injected
 * business objects. It then calls one biz method and replies through writerRetResult or
 * printWriter. Several handlers branch on the park.runningMode property: in "lprCamera" mode the
 * exit is identified by device IP, otherwise by access-door id.
 */
package com.zk.park.web;

import com.zk.auth.page.AuthPageUtil;
import com.zk.base.util.BaseImgEncodeUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.bean.ParkUnmatched;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.dev.Park485Protocol;
import com.zk.park.dev.ParkSendCmd;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 出场记录流水表Action
 */
@Controller
@Scope("prototype")
public class ParkRecordoutAction extends ExportCrudAction<ParkRecordout, IParkRecordoutBiz> {

	/**
	 * Exit-lane devices, looked up by their ipAddress property in camera mode and when pushing
	 * display or voice content.
	 */
	@Autowired
	private IParkDeviceBiz parkDeviceBiz;

	/**
	 * Entry records, read and merged during plate correction and used to look up authorizations by
	 * plate.
	 */
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;

	/**
	 * Car types, used to turn a submitted car type id into the code placed on the process
	 * parameter.
	 */
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;

	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;

	/**
	 * Access doors, looked up by doorId when the park does not run in lprCamera mode.
	 */
	@Autowired
	private IParkAccDoorBiz parkAccDoorBiz;

	/**
	 * Pavilions, looked up by IP to find the entrance area used when searching for an
	 * authorization.
	 */
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;

	/**
	 * 转义HQL字符串字面量中的单引号
	 */
	private static String escapeHql(String value) {
		// Doubling each single quote keeps a user value inside its quoted HQL literal, e.g. O'Neil
		// becomes O''Neil.
		return StringUtils.replace(value, "'", "''");
	}

	/**
	 * 判断排序字段是否为合法的属性路径
	 */
	private static boolean isPropertyPath(String value) {
		// Accepts only dotted identifiers such as parkCarType.code, so the order-by value appended
		// unquoted into HQL cannot carry spaces, quotes or operators; null gives false.
		return value != null && value.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*");
	}

	/**
	 * 规范排序方向，仅保留asc或desc
	 */
	private static String sortDirection(String value) {
		// Trims and compares case-insensitively, so " DESC " yields desc. Any other value, null
		// included, yields an empty string, leaving the database default ascending order.
		if ("asc".equalsIgnoreCase(StringUtils.trim(value))) {
			return "asc";
		}
		if ("desc".equalsIgnoreCase(StringUtils.trim(value))) {
			return "desc";
		}
		return "";
	}

	/**
	 * Serves one page of exit records. It appends the filters to the shared template, fetches one
	 * window of rows, then counts with the same filters to fill the pager before writing it to the
	 * response.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public String getAll() {
		try {
			// Paging and sorting request parameters must be copied into the pager before the pager
			// is read below.
			AuthPageUtil.putRequestParamToPager(request, pager);
			StringBuffer hqlBuffer = new StringBuffer(SQLUtil.getHQL("park.ParkRecordoutAction.getAllAndExport"));
			// 获得页面查询条件
			// 用户名称
			if (Validator.isNotNull(this.entity.getUserName())) {
				// User name is a case-insensitive prefix match; the plate below is a
				// case-insensitive substring match.
				hqlBuffer.append(" and lower(e.userName) like lower('" + escapeHql(this.entity.getUserName()) + "%')");
			}
			// 车牌号码
			if (Validator.isNotNull(this.entity.getCarNumber())) {
				hqlBuffer.append(" and lower(e.carNumber) like lower('%" + escapeHql(this.entity.getCarNumber()) + "%')");
			}
			// 停车场
			if (Validator.isNotNull(this.entity.getParkingLotId())) {
				// Going through Long.valueOf means only a number reaches the HQL; non-numeric
				// input throws and is rethrown below as a RuntimeException.
				hqlBuffer.append(" and e.parkingLotId = " + Long.valueOf(String.valueOf(this.entity.getParkingLotId()).trim()));
			}
			// 停车区域
			if (Validator.isNotNull(request.getParameter("entiy.parkingAreaId"))) {
				// Reads the parameter named entiy.parkingAreaId as spelled; Integer.valueOf
				// rejects non-numeric values.
				hqlBuffer.append(" and e.parkingAreaId = " +
						Integer.valueOf(request.getParameter("entiy.parkingAreaId")));
			}
			// 离场时间
			if (PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")) {
				hqlBuffer.append(" and e.checkOutTime>=to_date('" +
						escapeHql(request.getParameter("entity.checkOutTime")) + "','yyyy-mm-dd hh24:mi:ss')");
				hqlBuffer.append(" and e.checkOutTime<to_date('" +
						escapeHql(request.getParameter("filter:" + "checkOutTime")) + "','yyyy-mm-dd hh24:mi:ss')");
			} else {
				hqlBuffer.append(" and e.checkOutTime>='" + escapeHql(request.getParameter("entity.checkOutTime")) + "'");
				hqlBuffer.append(" and e.checkOutTime<'" + escapeHql(request.getParameter("filter:" + "checkOutTime")) + "'");
			}
			// 排序
			if (Validator.isNotNull(pager.getOrderBy()) && isPropertyPath(pager.getOrderBy())) {
				// A custom sort is used only when the column passes isPropertyPath; otherwise the
				// newest exits come first.
				hqlBuffer.append(" order by e." + pager.getOrderBy() + " " + sortDirection(pager.getOrderType()));
			} else {
				hqlBuffer.append(" order by e.checkOutTime desc");
			}
			String hql = hqlBuffer.toString();
			// The window is passed as start and start plus page size, e.g. posStart 20 and
			// pageSize 10 give 20 and 30.
			List<ParkRecordout> list = biz.findLimit(hql, pager.getPosStart(), pager.getPosStart() + pager.getPageSize());
			// The count reuses the filtered HQL from the first "from" up to "order by". The
			// template must therefore have no earlier lowercase "from", and an order by is always
			// present because one is appended above.
			String hqlCount = "select count(*) " + hql.substring(hql.indexOf("from"));
			hqlCount = hqlCount.substring(0, hqlCount.indexOf("order by"));
			Integer totalCount = biz.countByHql(hqlCount, new Object[0]);
			pager.setTotalCount(totalCount);
			// 按每页条数向上取整计算页数
			pager.setPageCount((pager.getTotalCount() - 1 + pager.getPageSize()) / pager.getPageSize());
			pager.setList(list);
			new AuthPageUtil().putPagerDataToResponse(request, response, pager, null);
		} catch (Exception e) {
			// Any failure is logged and rethrown unchecked, so the caller gets an error rather
			// than an empty page.
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
		// Null means no view is rendered; the page data has already been written to the response.
		return null;

	}

	/**
	 * 导出数据
	 * @return Excel文件流
	 * @throws Exception
	 */
	@LogProp
	public String export() throws Exception {
		// queryConditions is required, since contains is called on it directly. It is a query
		// string; without any sort key, a sort by checkOutTime descending is appended.
		String queryConditions = request.getParameter("queryConditions");
		String hql = SQLUtil.getHQL("park.ParkRecordoutAction.getAllAndExport");
		if (!queryConditions.contains("sort")) {
			queryConditions += "&sortName=checkOutTime&sortOrder=desc";
		}
		List<String> params = new ArrayList<String>();
		// These two names are handed to ExportUtil.packageHQL along with the conditions when it
		// builds the export HQL.
		params.add("parkingLotId");
		params.add("parkingAreaId");
		hql = ExportUtil.packageHQL(queryConditions, params, hql);
		List visTransactionList = getDataSource(hql);
		Map<String, String> map = new HashMap<String, String>();

		// 字段的数据格式有两种情况
		// map.put("字段名","text")，以文本形式
		// map.put("字段名","dateLong")，以日期中的长日期形式来写入
		// map.put("字段名","dateShort")，以日期中的短日期形式来写入
		map.put("checkOutTime", "dateLong");
		// The query string also travels in the format map, so exportNew receives the conditions
		// used.
		map.put("queryConditions", queryConditions);

		// 字段的转换类型
		// conver的键是要转换的实体属性名字
		// conver的值是一个List，与实体属性相对于数字或者标示字符串一一对应
		Map<String, List<String>> conver = new HashMap<String, List<String>>();
		// 对应车道状态
		List<String> converValue = new ArrayList<>();
		// Each entry has the form code=label, with the label resolved through i18n, so a numeric
		// channelState such as 3 is exported as its localized text.
		converValue.add("1=" + PageUtil.i18n("${park_channel_stateMaxIn}"));
		converValue.add("2=" + PageUtil.i18n("${park_channel_stateMaxOut}"));
		converValue.add("3=" + PageUtil.i18n("${park_channel_stateMinIn}"));
		converValue.add("4=" + PageUtil.i18n("${park_channel_stateMinOut}"));
		converValue.add("5=" + PageUtil.i18n("${park_channel_stateCentralFeePoint}"));
		converValue.add("6=" + PageUtil.i18n("${park_channel_stateCentralFeeOut}"));
		conver.put("channelState", converValue);
		// 对应进出场事件类型
		List<String> converEventType = new ArrayList<>();
		// Event type codes 1 to 12 are mapped the same way to localized labels for the eventType
		// column.
		converEventType.add("1=" + PageUtil.i18n("${park_recordin_eventType_normalCard}"));
		converEventType.add("2=" + PageUtil.i18n("${park_recordin_eventType_fixToTemp}"));
		converEventType.add("3=" + PageUtil.i18n("${park_recordin_eventType_lostCard}"));
		converEventType.add("4=" + PageUtil.i18n("${park_recordin_eventType_overtime}"));
		converEventType.add("5=" + PageUtil.i18n("${park_recordin_eventType_manOpen}"));
		converEventType.add("6=" + PageUtil.i18n("${park_recordin_eventType_cancelOpen}"));
		converEventType.add("7=" + PageUtil.i18n("${park_recordin_eventType_monthCard}"));
		converEventType.add("8=" + PageUtil.i18n("${park_recordin_eventType_guest}"));
		converEventType.add("9=" + PageUtil.i18n("${park_recordin_eventType_correct}"));
		converEventType.add("10=" + PageUtil.i18n("${park_recordin_eventType_unmatch}"));
		converEventType.add("11=" + PageUtil.i18n("${park_recordin_eventType_perPay}"));
		converEventType.add("12=" + PageUtil.i18n("${park_recordin_eventType_payed}"));
		conver.put("eventType", converEventType);
		return this.exportNew(visTransactionList, map, conver, null);
	}

	/**
	 * 手工纠正车牌后出场处理
	 */
	public void manualCorrect() {
		// Finishes an exit after the operator corrects the plate and passes the result to
		// biz.checkoutProcess.
		String centerPaymentChannelId = request.getParameter("centerPaymentChannelId");
		String firCorrectNumber = request.getParameter("firCorrectNumber");
		String secCorrectNumber = request.getParameter("secCorrectNumber");
		String pavilioIp = request.getParameter("paIp");
		// The plate is the prefix plus the rest, e.g. "A" and "B123" give "AB123". A null prefix
		// becomes empty, and a blank second part replaces the whole plate with "Empty".
		if (Validator.isNull(firCorrectNumber)) {
			firCorrectNumber = "";
		}
		String correctCarNumber = firCorrectNumber + secCorrectNumber;
		if (Validator.isNull(secCorrectNumber)) {
			correctCarNumber = "Empty";
		}
		String remark = request.getParameter("remark");
		String isManual = request.getParameter("isManual");
		String phoPath = request.getParameter("phoPath");
		String devIp = request.getParameter("devIp");
		String recordinId = request.getParameter("recordinId");
		String accDoorId = request.getParameter("accDoorId");
		//构造参数对象
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setLicense(correctCarNumber);
		parameter.setPhotoPath(phoPath);
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		if (Validator.isNotNull(centerPaymentChannelId)) {
			parameter.setParkChannelId(Integer.valueOf(centerPaymentChannelId));
		}
		// recordinId is required; parseInt throws on null or non-numeric text.
		ParkRecordin parkRecordin = parkRecordinBiz.get(Integer.parseInt(recordinId));
		// The entry record is rewritten only when the corrected plate differs, ignoring case. Its
		// car type is then taken from a matching authorization when ParkCommonUtil.compareDate
		// accepts the check-in time against the authorization end time. The record is merged
		// before checkoutProcess runs.
		if (!parkRecordin.getCarNumber().equalsIgnoreCase(correctCarNumber)) {
			//修改该纠正的车记录的车牌
			parkRecordin.setCarNumber(correctCarNumber);
			ParkPavilio pavilio = parkPavilioBiz.findUniqueBy("ipAddress", pavilioIp);
			ParkAuthorize parkAuthorize = parkRecordinBiz.getAuthByLicense(parameter, pavilio.getParkEntranceArea(), "checkout");
			if (Validator.isNotNull(parkAuthorize) &&
					ParkCommonUtil.compareDate(parkRecordin.getCheckInTime(), parkAuthorize.getEndTime())) {
				parkRecordin.setParkCarType(parkAuthorize.getParkCarType());
			}
			parkRecordinBiz.merge(parkRecordin);
		}
		String runMode = PropertiesUtil.getValue("park.runningMode");
		// When the source for the current mode is missing (device IP in lprCamera mode, access
		// door otherwise), the exit is handled as a central payment. It is tied to the pavilion IP
		// and the entry record and uses the entry record's car type code.
		if (("lprCamera".equals(runMode) && StringUtils.isBlank(devIp)) ||
				(!"lprCamera".equals(runMode) && StringUtils.isBlank(accDoorId))) {
			parameter.setPavilioIP(pavilioIp);
			parameter.setCarType(parkRecordin.getParkCarType().getCode());
			parameter.setCentralPay(true);
			parameter.setRecordinId(Integer.parseInt(recordinId));
		} else {
			if (runMode.equals("lprCamera")) {
				// findBy(...).get(0) expects at least one device with this IP.
				ParkDevice parkDevice = parkDeviceBiz.findBy("ipAddress", devIp).get(0);
				parameter.setDevice(parkDevice);
			}
			if (StringUtils.isNotBlank(isManual) && isManual.equals("true")) {
				//人工放行时记录备注与入场记录
				parameter.setManualRelease(true);
				parameter.setRemark(remark);
				parameter.setRecordinId(Integer.parseInt(recordinId));
			}
		}
		// An access door, when given, replaces the channel taken from centerPaymentChannelId with
		// the door's own channel.
		if (Validator.isNotNull(accDoorId)) {
			ParkAccDoor accDoor = parkAccDoorBiz.findUniqueBy("doorId", Integer.parseInt(accDoorId));
			ParkChannel parkChannel = accDoor.getParkChannel();
			parameter.setParkChannelId(parkChannel.getId());
		}
		// The check-out time is stamped again here so it reflects the moment just before
		// processing, after the lookups above.
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		biz.checkoutProcess(parameter);
	}

	/**
	 * 按编辑后的车牌号码人工放行出场
	 * @return
	 */
	public String edit() {
		// Manual release with an operator-edited plate built by ParkCommonUtil.getPlateNumber from
		// the province and number parameters.
		String parkPlateNumber = request.getParameter("parkPlateNumber");
		String parkCarProvince = request.getParameter("parkCarProvince");
		String carNumber = ParkCommonUtil.getPlateNumber(parkCarProvince, parkPlateNumber);
		String remark = request.getParameter("remark");
		String devIp = request.getParameter("devIp");
		String channelId = request.getParameter("channelId");
		String photoName = request.getParameter("photoName");
		//构造参数对象
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setLicense(carNumber);
		parameter.setPhotoPath(photoName);
		parameter.setRemark(remark);
		parameter.setManualRelease(true);
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		// channelId is required; parseInt fails on null or non-numeric text.
		parameter.setParkChannelId(Integer.parseInt(channelId));
		ParkDevice parkDevice = new ParkDevice();
		List<ParkDevice> parkDeviceList = parkDeviceBiz.findBy("ipAddress", devIp);
		// A device is attached only when the IP lookup passes Validator.isNotNull; otherwise the
		// parameter carries no device.
		if (Validator.isNotNull(parkDeviceList)) {
			parkDevice = parkDeviceList.get(0);
			parameter.setDevice(parkDevice);
		}
		biz.checkoutProcess(parameter);
		// retStr and msgStr are inherited fields that this method does not set itself; they are
		// written as the reply.
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 在车辆出场查询放行无牌车
	 * @return
	 */
	public String vehicleRecordout() {
		// Manual release from the exit query page; every parameter carries a Temp suffix and the
		// channel id arrives as channelNameTemp.
		String photoNameTemp = request.getParameter("photoNameTemp");
		String parkCarProvince = request.getParameter("parkCarProvinceTemp");
		String parkPlateNumber = request.getParameter("parkPlateNumberTemp");
		String carNumber = ParkCommonUtil.getPlateNumber(parkCarProvince, parkPlateNumber);
		String cardNumberTemp = request.getParameter("cardNumberTemp");
		String barCodeTemp = request.getParameter("barCodeTemp");
		String carTypeTemp = request.getParameter("carTypeTemp");
		String ParkChannelId = request.getParameter("channelNameTemp");
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setPhotoPath(photoNameTemp);
		parameter.setParkChannelId(Integer.parseInt(ParkChannelId));
		parameter.setLicense(carNumber);
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		// A bar code takes precedence over a card number when both are sent.
		parameter.setCardNumber(Validator.isNotNull(barCodeTemp) ? barCodeTemp : cardNumberTemp);
		parameter.setCarType(carTypeTemp);
		parameter.setManualRelease(true);
		biz.checkoutProcess(parameter);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 车辆中央收费
	 * @return
	 */
	public String carCenterCharge() {
		// Central-payment charge for a car at a pavilion, handed to biz.carCenterCharge rather
		// than checkoutProcess.
		String centerPaymentChannelId = request.getParameter("centerPaymentChannelId");
		String firNumber = request.getParameter("firNumber");
		String secNumber = request.getParameter("secNumber");
		if (Validator.isNull(firNumber)) {
			firNumber = "";
		}
		String carNumber = firNumber + secNumber;
		// A blank second part leaves the plate empty here, whereas the other handlers use "Empty".
		if (Validator.isNull(secNumber)) {
			carNumber = "";
		}
		String clientIp = request.getParameter("pavilioIP");
		//构造参数对象
		ParkProcessParameter parameter = new ParkProcessParameter();
		String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
		String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
		// The folder is the photo save root, then the fixed sub path, then the
		// ParkCommonUtil.getDate() folder, ending with a backslash.
		String fullDire = firPath + secPath + ParkCommonUtil.getDate() + "\\";
		// The file name is "_" plus the time as HHmmssSSS, e.g. 14:05:09.123 gives _140509123.jpg.
		String photoName = fullDire + "_" + DateUtils.dateToString(new Date(), "HHmmssSSS").replaceAll(":", "") + ".jpg";
		parameter.setPhotoPath(photoName);
		parameter.setParkChannelId(Integer.valueOf(centerPaymentChannelId));
		parameter.setLicense(carNumber);
		parameter.setPavilioIP(clientIp);
		parameter.setCentralPay(true);
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		biz.carCenterCharge(parameter);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 按计费记录恢复数据
	 * @return
	 */
	public String restoreData() {
		// parkParkingMeterId is required and numeric; it selects the charge record whose data the
		// biz restores.
		String parkParkingMeterId = request.getParameter("parkParkingMeterId");
		biz.restoreData(Integer.parseInt(parkParkingMeterId));
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 按免费分钟数重新计算费用，在免费时间内直接返回免费
	 * @return
	 */
	public String freeMinutes() throws JSONException {
		// Recomputes the fee with free minutes, or reports the stay as free without calling the
		// biz.
		String carNumber = request.getParameter("carNumber");
		String clientIp = request.getParameter("clientIp");
		if (StringUtils.isBlank(carNumber)) {
			carNumber = "Empty";
		}
		String photoName = request.getParameter("photoName");
		String devIp = request.getParameter("devIp");
		String accDoorId = request.getParameter("accDoorId");
		String parkParkingMeterId = request.getParameter("parkParkingMeterId");
		String minutes = request.getParameter("minutes");
		String formId = request.getParameter("formId");
		String carTypeId = request.getParameter("carTypeId");
		String remark = request.getParameter("remark");
		String isManual = request.getParameter("isManual");
		String checkInTimeStr = request.getParameter("checkInTime");
		String checkOutTimeStr = request.getParameter("checkOutTime");
		String centerPaymentChannelId = request.getParameter("centerPaymentChannelId");
		// When a check-in time is sent, a check-out time must be sent too. Both are parsed by
		// Timestamp.valueOf, which expects yyyy-mm-dd hh:mm:ss. E.g. 30 free minutes and a
		// 25-minute stay replies isFree and skips the recount; jettison's append stores the value
		// inside a JSON array.
		if (Validator.isNotNull(checkInTimeStr)) {
			Timestamp checkInTime = Timestamp.valueOf(checkInTimeStr);
			Timestamp checkOutTime = Timestamp.valueOf(checkOutTimeStr);
			long stayMills = checkOutTime.getTime() - checkInTime.getTime();
			int min = Integer.parseInt(minutes);
			// The product is int arithmetic before widening, so it fits up to 35791 minutes;
			// values above 32767 would in any case fail Short.parseShort further down.
			long freeMills = min * 60 * 1000;
			if (stayMills <= freeMills) {
				JSONObject jsonResult = new JSONObject();
				//在场时间在免费时间内
				jsonResult.append("isFree", true);
				printWriter(jsonResult);
				return null;
			}
		}
		// carTypeId is required; the id is turned into the car type code that recount uses.
		Integer carType = Integer.parseInt(carTypeId);
		String carTypeCode = parkCarTypeBiz.get(carType).getCode();
		ParkDevice parkDevice = null;
		ParkAccDoor accDoor = null;
		// In lprCamera mode a device is looked up only when devIp is present. In other modes
		// accDoorId is parsed unconditionally and must be numeric.
		if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera") && Validator.isNotNull(devIp)) {
			parkDevice = parkDeviceBiz.findBy("ipAddress", devIp).get(0);
		} else if (!PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
			accDoor = parkAccDoorBiz.findUniqueBy("doorId", Integer.valueOf(accDoorId));
		}
		//构造参数对象
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setParkChannelId(Integer.valueOf(centerPaymentChannelId));
		parameter.setLicense(carNumber);
		parameter.setPavilioIP(clientIp);
		parameter.setPhotoPath(photoName);
		parameter.setDevice(parkDevice);
		parameter.setFreeMinutes(Short.parseShort(minutes));
		parameter.setFormId(formId);
		parameter.setCarType(carTypeCode);
		parameter.setRemark(remark);
		parameter.setDialog(false);
		parameter.setAccDoorId(Validator.isNotNull(accDoor) ? accDoor.getDoorId() : null);
		if (StringUtils.isNotBlank(isManual) && isManual.equals("true")) {
			parameter.setManualRelease(true);
		}
		// parkParkingMeterId identifies the charge record to recount and must be numeric.
		parameter.setParkParkingMeterId(Integer.parseInt(parkParkingMeterId));
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		biz.recount(parameter);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 修改车辆类型，重新计算费用
	 * @return
	 */
	public String changeCarType() {
		// Same recount flow as freeMinutes without the free-time check, with the changeCarType
		// flag set and the new car type code.
		String centerPaymentChannelId = request.getParameter("centerPaymentChannelId");
		String carNumber = request.getParameter("carNumber");
		String clientIp = request.getParameter("clientIp");
		// A blank plate, or one equal to the configured park_cmd_unknow value, becomes "Empty".
		// That property must be configured, since equals is called on it.
		if (StringUtils.isBlank(carNumber) || ApplicationContextUtil.getValue("park_cmd_unknow").equals(carNumber)) {
			carNumber = "Empty";
		}
		String devIp = request.getParameter("devIp");
		String accDoorId = request.getParameter("accDoorId");
		String photoName = request.getParameter("photoName");
		String parkParkingMeterId = request.getParameter("parkParkingMeterId");
		String remark = request.getParameter("remark");
		String isManual = request.getParameter("isManual");
		//修改后的车辆类型
		Integer carType = Integer.parseInt(request.getParameter("carType"));
		String carTypeCode = parkCarTypeBiz.get(carType).getCode();
		String formId = request.getParameter("formId");
		ParkDevice parkDevice = null;
		ParkAccDoor accDoor = null;
		if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera") && Validator.isNotNull(devIp)) {
			parkDevice = parkDeviceBiz.findBy("ipAddress", devIp).get(0);
		} else if (!PropertiesUtil.getValue("park.runningMode").equals("lprCamera") && Validator.isNotNull(accDoorId)) {
			accDoor = parkAccDoorBiz.findUniqueBy("doorId", Integer.valueOf(accDoorId));
		}
		//构造参数对象
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setParkChannelId(Integer.valueOf(centerPaymentChannelId));
		//标记为修改车辆类型
		parameter.setChangeCarType((short) 1);
		parameter.setLicense(carNumber);
		parameter.setPavilioIP(clientIp);
		parameter.setPhotoPath(photoName);
		parameter.setDevice(parkDevice);
		parameter.setAccDoorId(Validator.isNotNull(accDoor) ? accDoor.getDoorId() : null);
		parameter.setCarType(carTypeCode);
		parameter.setFormId(formId);
		parameter.setRemark(remark);
		parameter.setDialog(false);
		if (StringUtils.isNotBlank(isManual) && isManual.equals("true")) {
			parameter.setManualRelease(true);
		}
		parameter.setParkParkingMeterId(Integer.parseInt(parkParkingMeterId));
		parameter.setCheckoutTime(new Timestamp(System.currentTimeMillis()));
		biz.recount(parameter);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 语音播报界面信息
	 * @return
	 */
	public String viewInfo() {
		// Pushes a charge prompt for the device with this IP through
		// ParkCommonUtil.setVoiceAndViewToRedis. Nothing is pushed without devIp, and amount must
		// parse as a number.
		String carNumber = request.getParameter("carNumber");
		String devIp = request.getParameter("devIp");
		String amount = request.getParameter("amount");
		if (StringUtils.isNotBlank(devIp)) {
			// 获取调用方法所需参数
			ParkDevice dev = parkDeviceBiz.findUniqueBy("ipAddress", devIp);
			// 使用资源文件放显示内容
			String viewContent = ParkCommonUtil.getViewContentByKey("charge");
			// The display text is the configured "charge" template with the amount substituted.
			String content = String.format(viewContent, amount);
			// 使用资源文件放语音提示
			String voiceContNew = "";
			if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {
				// The new-protocol voice code is built only when system.language is zh_CN;
				// otherwise it stays empty.
				voiceContNew = ParkCommonUtil.getVoiceCodeByKey("charge") + "," +
						Park485Protocol.getNumberCodeByUnit(new BigDecimal(amount), 0);
			}
			// 旧版协议的语音内容
			String voiceContOld = "D" + ParkSendCmd.getAscllMoney(Double.valueOf(amount));
			ParkCommonUtil.setVoiceAndViewToRedis(dev, carNumber, content, voiceContNew, voiceContOld, false);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 获取离场图片的路径
	 * @return
	 */
	public String getPhotoPathOut() {
		// Loads the exit photo as Base64 into the request attribute photoPathOutPath. The
		// attribute stays empty when the inherited id is null or the file does not exist.
		String recordOutId = request.getParameter("id");
		String photoPathOutPath = "";
		if (Validator.isNotNull(this.id)) {
			ParkRecordout parkRecordout = this.biz.get(Integer.parseInt(recordOutId));
			String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
			String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
			String filePath = parkRecordout.getPhotoPathOut();
			// The stored photo path is relative: the save root and fixed sub path are prefixed, as
			// in carCenterCharge.
			String fullPath = firPath + secPath + filePath;
			File file = new File(fullPath);
			if (file.exists()) {
				String imgBase64Str = BaseImgEncodeUtil.encodeBase64(fullPath);
				// The character class drops whitespace, tabs, line breaks and '*', so the Base64
				// text is a single unbroken string.
				imgBase64Str = imgBase64Str.replaceAll("[\\s*\t\n\r]", "");
				photoPathOutPath = imgBase64Str;
			}
		}
		request.setAttribute("photoPathOutPath", photoPathOutPath);
		// The result name selects the photo view, which reads the request attribute.
		return "showRecordOutPhoto";
	}

	/**
	 * 未配对的免费放行与收费逻辑
	 * @return
	 */
	public String unMatchOutProcess() {
		// Handles an exit that has no matching entry record. It releases the car, or announces the
		// configured fee, and replies with a JSON object holding free and amount.
		try {
			//返回给页面的放行结果与金额
			JSONObject resultJson = new JSONObject();
			//出口闸机的ip
			String clientIp = request.getParameter("paIp");
			String amountStr = request.getParameter("amount");
			//设备ip
			String devIp = request.getParameter("devIp");
			String unMatchCarNumber = request.getParameter("unMatchCarNumber");
			String accDoorId = request.getParameter("accDoorId");
			//配置文件中参数
			String manualProcess = PropertiesUtil.getValue("park.manualProcess");
			// park.chargeOpen must be a number; it is the fee reported and announced when the car
			// is not released.
			Double chargeOpen = Double.parseDouble(PropertiesUtil.getValue("park.chargeOpen"));
			String centerPaymentChannelId = request.getParameter("centerPaymentChannelId");
			// The pavilion is found by paIp, and at least one must exist; its entrance area scopes
			// the authorization search.
			ParkPavilio parkPavilio = parkPavilioBiz.findBy("ipAddress", clientIp).get(0);
			ParkProcessParameter parameter = new ParkProcessParameter();
			parameter.setLicense(unMatchCarNumber);
			// 查询车辆是否存在对应的授权
			ParkAuthorize auth = parkRecordinBiz.getAuthByLicense(parameter,
					parkPavilio.getParkEntranceArea(), "checkout");
			// 是否存在有效期内的授权
			boolean isAuth = false;
			if (Validator.isNotNull(auth)) {
				// The authorization counts only when ParkCommonUtil.compareDate accepts the
				// current time against its end time.
				if (ParkCommonUtil.compareDate(new Timestamp(System.currentTimeMillis()), auth.getEndTime())) {
					isAuth = true;
				}
			}
			// 有效授权、配置为免费或已给出金额时放行
			if (isAuth || "free".equals(manualProcess) || StringUtils.isNotBlank(amountStr)) {
				// 生成unmatched放行信息
				ParkDevice parkDevice = null;
				// Defaults to a free release with amount 0. A submitted amount switches to the
				// normal charge type, e.g. "5" gives amount 5.0 and CHARGE_TYPE_NORMAL.
				Double amount = 0d;
				String phoPath = request.getParameter("phoPath");
				Short chargeType = ParkConstUtil.CHARGE_TYPE_FREE;
				if (StringUtils.isBlank(unMatchCarNumber)) {
					unMatchCarNumber = "Empty";
				}
				if (Validator.isNotNull(devIp)) {
					parkDevice = parkDeviceBiz.findBy("ipAddress", devIp).get(0);
				}
				if (StringUtils.isNotBlank(amountStr)) {
					amount = Double.parseDouble(amountStr);
					chargeType = ParkConstUtil.CHARGE_TYPE_NORMAL;
				}
				ParkUnmatched parkUnmatched = new ParkUnmatched();
				parkUnmatched.setLicenses(unMatchCarNumber);
				parkUnmatched.setPhoPath(phoPath);
				parkUnmatched.setParkDevice(parkDevice);
				parkUnmatched.setAmount(amount);
				parkUnmatched.setPayMethod(chargeType);
				parkUnmatched.setPavilioIP(clientIp);
				if (Validator.isNotNull(accDoorId)) {
					parkUnmatched.setAccDoorId(Integer.valueOf(accDoorId));
				}
				if (Validator.isNotNull(centerPaymentChannelId)) {
					parkUnmatched.setCenterPaymentChannelId(Integer.valueOf(centerPaymentChannelId));
				}
				parkUnmatched.setParkAuthorize(auth);
				// The biz records and processes the unmatched exit; the reply then reports free
				// "true" with the amount charged.
				this.biz.unMatchOutProcess(parkUnmatched);
				//已经放行
				resultJson.put("free", "true");
				//需支付金额
				resultJson.put("amount", amount);
				printWriter(resultJson);
				return null;
			} else {
				// 不放行时根据配置的收费金额语音提示
				resultJson.put("free", "false");
				// Not released: the reply carries the configured chargeOpen fee for the page to
				// show.
				resultJson.put("amount", chargeOpen);
				ParkDevice parkDevice = null;
				if (Validator.isNotNull(devIp)) {
					parkDevice = parkDeviceBiz.findBy("ipAddress", devIp).get(0);
					Double amount = chargeOpen;
					// 金额不为零时才播报
					if (chargeOpen != 0d) {
						// 使用资源文件放显示内容
						String viewContent = ParkCommonUtil.getViewContentByKey("charge");
						String content = String.format(viewContent, amount);
						// 使用资源文件放语音提示
						String voiceContNew = "";
						if ("zh_CN".equals(ApplicationContextUtil.getValue("system.language"))) {
							voiceContNew = ParkCommonUtil.getVoiceCodeByKey("charge") + "," +
									Park485Protocol.getNumberCodeByUnit(new BigDecimal(amount), 0);
						}
						// 旧版协议的语音内容
						String voiceContOld = "D" + ParkSendCmd.getAscllMoney(Double.valueOf(amount));
						// The prompt goes to the device with the submitted plate, built the same
						// way as in viewInfo.
						ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, unMatchCarNumber,
								content, voiceContNew, voiceContOld, false);
					}
				}
				printWriter(resultJson);
				return null;
			}
		} catch (JSONException e) {
			// Only JSONException is caught; it is logged and null is returned without writing a
			// reply.
			logger.error("JSONException", e);
		}
		return null;
	}

	/**
	 * 在车辆出场查询车牌号码是否支付
	 * @return
	 */
	public String whetherPay() {
		String carNumber = request.getParameter("carNumber");
		// The payment status text from the biz becomes msgStr, which is sent back with the
		// inherited retStr.
		msgStr = biz.refreshPayResult(carNumber);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 判断向微信支付平台提交的支付申请是否已处理完
	 * @return
	 */
	public String judgeWechatPay() {
		String carNumber = request.getParameter("carNumber");
		// The status from the biz becomes msgStr, which the page polls to see whether the WeChat
		// payment request has been processed.
		msgStr = biz.judgeWechatPay(carNumber);
		writerRetResult(retStr, msgStr);
		return null;

	}

}
