/*
 * Serves the web requests for vehicle entry records of a parking system: paged listing and Excel
 * export, lookups of open entries by plate or card, manual and confirmed check-ins, capture-image
 * download and small JSON/XML helper responses. Every action reads its input from the inherited
 * request, and most write their result straight to the response and return null; only
 * getPhotoPathIn returns a view name. All check-in paths fill a ParkProcessParameter and pass it
 * to biz.checkinProcess, which does the real entry handling. The listing builds its HQL text from
 * a stored base query plus request filters.
 */
package com.zk.park.web;

import com.zk.auth.page.AuthPageUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.park.bean.ParkProcessParameter;
import com.zk.park.biz.IParkAccDoorBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkWorkRecordBiz;
import com.zk.park.entity.ParkAccDoor;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope makes Spring build a fresh instance each time the bean is requested, so the
 * per-request state held on inherited fields such as entity, pager, retStr and msgStr is not
 * shared between requests.
 */
@Controller
@Scope("prototype")
public class ParkRecordinAction extends ExportCrudAction<ParkRecordin, IParkRecordinBiz> {

	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	@Autowired
	private IParkChannelBiz parkChannelBiz;
	@Autowired
	private IParkParkingAreaBiz parkParkingAreaBiz;
	@Autowired
	private IParkPavilioBiz parkPavilioBiz;
	@Autowired
	private IParkParkingMeterBiz parkParkingMeterBiz;
	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;
	@Autowired
	private IParkWorkRecordBiz parkWorkRecordBiz;
	@Autowired
	private IParkAccDoorBiz parkAccDoorBiz;
	@Autowired
	private IParkRecordinBiz parkRecordinBiz;

	/**
	 * 转义HQL字符串常量中的单引号
	 */
	private static String escapeHqlValue(String value) {
		// Doubling each single quote keeps a value such as O'Neil inside the quoted HQL literal,
		// giving 'O''Neil'; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 校验排序字段是否为合法的属性名
	 */
	private static boolean isPropertyName(String name) {
		// Accepts only an identifier that may contain dots, such as parkCarType.name, so that only
		// a property path reaches the order by clause built in getAll.
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}

	@Override
	public String getAll() {
		try {
			// The pager must be filled from the request first, because the sort fields and the
			// page window read from it below come from this step.
			AuthPageUtil.putRequestParamToPager(request, pager);
			StringBuffer hqlBuffer = new StringBuffer(SQLUtil.getHQL("park.ParkRecordinAction.getAllAndExport"));

			// Text filters are case-insensitive: the user name matches as a prefix and the car
			// number anywhere in the value.
			if (Validator.isNotNull(entity.getUserName())) {
				hqlBuffer.append(" and lower(e.userName) like lower('" + escapeHqlValue(entity.getUserName()) + "%')");
			}
			if (Validator.isNotNull(entity.getCarNumber())) {
				hqlBuffer.append(" and lower(e.carNumber) like lower('%" + escapeHqlValue(entity.getCarNumber()) + "%')");
			}

			if (Validator.isNotNull(entity.getParkingLotId())) {
				// Going through Integer.valueOf makes a non-numeric id throw before it is
				// concatenated, and the catch below turns that into a RuntimeException.
				hqlBuffer.append(" and e.parkingLotId = " + Integer.valueOf(String.valueOf(entity.getParkingLotId())));
			}
			// The area filter is read from the raw request parameter named "entiy.parkingAreaId",
			// not from the bound entity.
			if (Validator.isNotNull(request.getParameter("entiy.parkingAreaId"))) {
				hqlBuffer.append(" and e.parkingAreaId = " + Integer.valueOf(request.getParameter("entiy.parkingAreaId")));
			}

			  // The database driver name decides the date syntax: Oracle needs to_date to compare
			  // with a timestamp, while other databases get the plain quoted text. In both
			  // branches the lower bound is inclusive and the upper bound exclusive.
			  if(PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")){
				if (Validator.isNotNull(request.getParameter("entity.checkInTime"))) {
					hqlBuffer.append(" and e.checkInTime>=to_date('"
							+ escapeHqlValue(request.getParameter("entity.checkInTime")) + "','yyyy-mm-dd hh24:mi:ss')");
				}
				if (Validator.isNotNull(request.getParameter("filter:checkInTime"))) {
					hqlBuffer.append(" and e.checkInTime<to_date('"
							+ escapeHqlValue(request.getParameter("filter:checkInTime")) + "','yyyy-mm-dd hh24:mi:ss')");
				}
			} else{
				if (Validator.isNotNull(request.getParameter("entity.checkInTime"))) {
					hqlBuffer.append(" and e.checkInTime>='"+escapeHqlValue(request.getParameter("entity.checkInTime"))+"'");
				}
				if (Validator.isNotNull(request.getParameter("filter:checkInTime"))) {
					hqlBuffer.append(" and e.checkInTime<'"+escapeHqlValue(request.getParameter("filter:checkInTime"))+"'");
				}
			}
			if (Validator.isNotNull(pager.getOrderBy()) && isPropertyName(String.valueOf(pager.getOrderBy()))) {
				// Any order type other than "desc" (case-insensitive) becomes "asc", so only those
				// two words ever reach the query.
				String orderType = "desc".equalsIgnoreCase(String.valueOf(pager.getOrderType())) ? "desc" : "asc";
				hqlBuffer.append(" order by e." + pager.getOrderBy() + " " + orderType);
			} else {
				// Without a usable sort field the newest entries come first.
				hqlBuffer.append(" order by e.checkInTime desc");
			}
			String hql = hqlBuffer.toString();

			List<ParkRecordout> list = biz.findLimit(hql, pager.getPosStart(), pager.getPosStart() + pager.getPageSize());
			// The count query reuses the list query from its first "from" up to "order by". For
			// example "select e from ParkRecordin e where ... order by e.checkInTime desc" becomes
			// "select count(*) from ParkRecordin e where ... ". This relies on the query always
			// ending with an order by clause, which both branches above guarantee.
			String hqlCount = "select count(*) " + hql.substring(hql.indexOf("from"));
			hqlCount = hqlCount.substring(0, hqlCount.indexOf("order by"));
			Integer totalCount = biz.countByHql(hqlCount, new Object[0]);
			pager.setTotalCount(totalCount);
			// Ceiling division: 21 records with page size 10 gives (21 - 1 + 10) / 10 = 3 pages,
			// and 0 records gives 9 / 10 = 0 pages.
			pager.setPageCount((pager.getTotalCount() - 1 + pager.getPageSize()) / pager.getPageSize());
			pager.setList(list);
			new AuthPageUtil().putPagerDataToResponse(request, response, pager, null);
		} catch (Exception e) {
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
		// The page data has already been written to the response, so no view is returned.
		return null;
	}

	/**
	 * 导出Excel
	 * 
	 * @return
	 * @throws Exception
	 */
	@LogProp
	public String export() throws Exception {
		// 生成查询串
		String queryConditions = request.getParameter("queryConditions");

		// The export uses the same base query as getAll, but ExportUtil.packageHQL adds the
		// filters from the serialized queryConditions string, treating parkingLotId and
		// parkingAreaId as the listed parameter names.
		String hql = SQLUtil.getHQL("park.ParkRecordinAction.getAllAndExport");
		// The localized report title is put into the request parameter map under tableNameParam so
		// that the shared export code can read it.
		request.getParameterMap().put("tableNameParam", new String[] { PageUtil.i18n("${park_leftMenu_floorVehicleReport}") });
		// Without sort information in the conditions, the export falls back to the same
		// newest-first order as the default listing.
		if (!queryConditions.contains("sort")) {
			queryConditions = queryConditions + "&sortName=checkInTime&sortOrder=desc";
		}
		List<String> params = new ArrayList<String>();
		params.add("parkingLotId");
		params.add("parkingAreaId");

		hql = ExportUtil.packageHQL(queryConditions, params, hql);
		List<?> visTransactionList = this.getDataSource(hql);

		Map<String, String> map = new HashMap<String, String>();
		// Passes a format hint for the checkInTime column along with the conditions string to the
		// export routine.
		map.put("checkInTime", "dateLong");
		map.put("queryConditions", queryConditions);

		// 定义需要转换数据
		Map<String, List<String>> conver = new HashMap<String, List<String>>();
		// Stored codes are turned into localized labels in the export: channelState uses codes 1
		// to 6, and eventType uses codes 1 to 9, 11 and 12.
		List<String> converValue = new ArrayList<String>();
		converValue.add("1=" + PageUtil.i18n("${park_channel_stateMaxIn}"));
		converValue.add("2=" + PageUtil.i18n("${park_channel_stateMaxOut}"));
		converValue.add("3=" + PageUtil.i18n("${park_channel_stateMinIn}"));
		converValue.add("4=" + PageUtil.i18n("${park_channel_stateMinOut}"));
		converValue.add("5=" + PageUtil.i18n("${park_channel_stateCentralFeePoint}"));
		converValue.add("6=" + PageUtil.i18n("${park_channel_stateCentralFeeOut}"));
		conver.put("channelState", converValue);

		List<String> converEventType = new ArrayList<String>();
		converEventType.add("1=" + PageUtil.i18n("${park_recordin_eventType_normalCard}"));
		converEventType.add("2=" + PageUtil.i18n("${park_recordin_eventType_fixToTemp}"));
		converEventType.add("3=" + PageUtil.i18n("${park_recordin_eventType_lostCard}"));
		converEventType.add("4=" + PageUtil.i18n("${park_recordin_eventType_overtime}"));
		converEventType.add("5=" + PageUtil.i18n("${park_recordin_eventType_manOpen}"));
		converEventType.add("6=" + PageUtil.i18n("${park_recordin_eventType_cancelOpen}"));
		converEventType.add("7=" + PageUtil.i18n("${park_recordin_eventType_monthCard}"));
		converEventType.add("8=" + PageUtil.i18n("${park_recordin_eventType_guest}"));
		converEventType.add("9=" + PageUtil.i18n("${park_recordin_eventType_correct}"));
		converEventType.add("11=" + PageUtil.i18n("${park_recordin_eventType_perPay}"));
		converEventType.add("12=" + PageUtil.i18n("${park_recordin_eventType_payed}"));
		conver.put("eventType", converEventType);
		// 调用方法
		return this.exportNew(visTransactionList, map, conver, null);
	}

	/**
	 * 模糊查询指定车牌号的入场信息
	 * 
	 * @return
	 */
	public String getRecordinInfo() {
		List<ParkRecordin> recordinList = new ArrayList<ParkRecordin>();
		// The configured match length goes to biz.getRecordinInfo together with the plate; a
		// missing or non-numeric setting makes parseInt throw.
		int entryPrecision = Integer.parseInt(PropertiesUtil.getValue("park.entryPrecision")); // 获取系统中设定的精确匹配长度
		SimpleDateFormat longDateFormat = new SimpleDateFormat(EnvironmentUtil.getSysLongDataFmt());
		// 获取页面传递过来的数据信息
		String outCarNumber = request.getParameter("outCarNumber");
		if (Validator.isNull(outCarNumber)) {
			// A blank plate is replaced by the literal text "Empty" before the search.
			outCarNumber = "Empty";
		}
		List<Short> stateShorts = new ArrayList<Short>();
		String pavilioIp = request.getParameter("pavilioIp");
		// The pavilion whose IP sent the request fixes the parking lot, found through entrance
		// area, parking area and lot; only the first pavilion with that IP is used.
		ParkPavilio parkPavilio = parkPavilioBiz.findBy("ipAddress", pavilioIp).get(0);
		Integer parkLotId = parkPavilio.getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();

		String deviceIp = request.getParameter("deviceIp");
		String accDoorId = request.getParameter("accDoorId");
		String model = PropertiesUtil.getValue("park.runningMode");
		// A channel-specific state filter is used only when the running mode matches the
		// identifier supplied: a camera IP in "lprCamera" mode or an access door in "accReader"
		// mode. Otherwise the search falls back to the CART_IN and CENT_PAY entry states.
		if (("lprCamera".equals(model) && Validator.isNotNull(deviceIp)) || ("accReader".equals(model) && Validator.isNotNull(accDoorId))) {
			ParkChannel parkChannel = null;
			// When both a device IP and a door id are present, the device IP wins.
			if (Validator.isNotNull(deviceIp)) {
				ParkDevice parkDevice = parkDeviceBiz.findBy("ipAddress", deviceIp).get(0);
				parkChannel = parkDevice.getParkChannel();
			} else {
				ParkAccDoor parkAccDoor = (ParkAccDoor) parkAccDoorBiz.findUniqueBy("doorId", Integer.parseInt(accDoorId));
				parkChannel = parkAccDoor.getParkChannel();
			}

			// The state of the exit channel chooses which entry-channel states an open record may
			// come from. If the state matches none of these branches, the list stays empty and is
			// passed on empty.
			if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CART_OUT || parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CENT_EXPORT) {
				stateShorts.add(ParkConstUtil.CHANNEL_STATE_CART_IN);
				stateShorts.add(ParkConstUtil.CHANNEL_STATE_CENT_PAY);
			} else if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_OUT) {
				stateShorts.add(ParkConstUtil.CHANNEL_STATE_CAR_IN);
			} else if (parkChannel.getState() == ParkConstUtil.CHANNEL_STATE_CAR_IN) {
				stateShorts.add(ParkConstUtil.CHANNEL_STATE_CART_IN);
			}
		} else {
			stateShorts.add(ParkConstUtil.CHANNEL_STATE_CART_IN);
			stateShorts.add(ParkConstUtil.CHANNEL_STATE_CENT_PAY);
		}

		recordinList = biz.getRecordinInfo(outCarNumber, entryPrecision, stateShorts, parkLotId);
		JSONArray jsonArray = new JSONArray();
		if (recordinList.size() > 0) {
			for (ParkRecordin recordin : recordinList) {
				JSONObject retJson = new JSONObject();
				try {
					String carTypeName = recordin.getParkCarType().getName();
					retJson.append("id", recordin.getId());
					retJson.append("photoPathIn", recordin.getPhotoPathIn());
					retJson.append("checkInTime", longDateFormat.format(recordin.getCheckInTime()));
					retJson.append("registerType", carTypeName);
					ParkChannel parkChannel = (ParkChannel) parkChannelBiz.get(recordin.getChannelInId());
					// Records whose entry channel no longer exists are shown with the localized
					// "park_channel_notExist" text instead of a channel name.
					retJson.append("channel",
							Validator.isNotNull(parkChannel) ? parkChannel.getName() : ApplicationContextUtil.getValue("park_channel_notExist"));
					retJson.append("carNumber", recordin.getCarNumber());
					jsonArray.put(retJson);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}
		this.printWriter(jsonArray);
		return null;
	}

	public String manualCorrect() {
		String firCorrectNumber = request.getParameter("firCorrectNumber");
		String secCorrectNumber = request.getParameter("secCorrectNumber");
		// The plate is the two submitted parts joined directly; a missing part becomes the text
		// "null" through string concatenation.
		String correctCarNumber = firCorrectNumber + secCorrectNumber;
		String phoPath = request.getParameter("phoPath");
		String devIp = request.getParameter("devIp");
		ParkDevice parkDevice = parkDeviceBiz.findBy("ipAddress", devIp).get(0);
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setLicense(correctCarNumber);
		parameter.setPhotoPath(phoPath);
		parameter.setDevice(parkDevice);
		// Unlike edit and vehicleRecordin, this correction sets neither the manual-release flag
		// nor the confirm flag, and the channel comes only from the device.
		parameter.setCheckinTime(new Timestamp(new Date().getTime()));
		biz.checkinProcess(parameter);
		return null;
	}

	/**
	 * 入场手动放行
	 */
	public String edit() {
		String parkPlateNumber = request.getParameter("parkPlateNumber");
		String parkCarProvince = request.getParameter("parkCarProvince");
		String carNumber = ParkCommonUtil.getPlateNumber(parkCarProvince, parkPlateNumber);
		String remark = request.getParameter("remark");
		String devIp = request.getParameter("devIp");
		String photoName = request.getParameter("photoName");
		String channelId = request.getParameter("channelId");
		ParkDevice parkDevice = new ParkDevice();
		// If no device has the given IP, an empty ParkDevice is passed instead, and the channel
		// comes from channelId.
		List<ParkDevice> parkDeviceList = parkDeviceBiz.findBy("ipAddress", devIp);
		if (Validator.isNotNull(parkDeviceList)) {
			parkDevice = parkDeviceList.get(0);
		}
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setLicense(carNumber);
		parameter.setPhotoPath(photoName);
		parameter.setDevice(parkDevice);
		parameter.setCheckinTime(new Timestamp(new Date().getTime()));
		// Both flags mark this as an operator-forced entry; the remark travels with it.
		parameter.setManualRelease(true);
		parameter.setConfirmFlag(true);
		parameter.setRemark(remark);
		parameter.setParkChannelId(Integer.parseInt(channelId));
		biz.checkinProcess(parameter);
		// retStr and msgStr are inherited fields that are written back to the caller as the
		// result.
		this.writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 车辆登记入场
	 * 
	 * @return
	 */
	public String vehicleRecordin() {
		String photoNameTemp = request.getParameter("photoNameTemp");
		String parkCarProvince = request.getParameter("parkCarProvinceTemp");
		String parkPlateNumber = request.getParameter("parkPlateNumberTemp");
		String carNumber = ParkCommonUtil.getPlateNumber(parkCarProvince, parkPlateNumber);
		String cardNumberTemp = request.getParameter("cardNumberTemp");
		String barCodeTemp = request.getParameter("barCodeTemp");
		String carTypeTemp = request.getParameter("carTypeTemp");
		// The parameter named channelNameTemp carries the channel id, which is parsed as an
		// integer.
		String ParkChannelId = request.getParameter("channelNameTemp");
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setPhotoPath(photoNameTemp);
		parameter.setParkChannelId(Integer.parseInt(ParkChannelId));
		parameter.setLicense(carNumber);
		parameter.setCheckinTime(new Timestamp(System.currentTimeMillis()));
		// A bar code, when present, takes precedence over the card number.
		parameter.setCardNumber(Validator.isNotNull(barCodeTemp) ? barCodeTemp : cardNumberTemp);
		parameter.setCarType(carTypeTemp);
		parameter.setManualRelease(true);
		parameter.setConfirmFlag(true);
		biz.checkinProcess(parameter);
		this.writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 读取入场车辆图片
	 * 
	 * @return
	 */
	public String getRecordinCapture() {
		FileInputStream fStream = null;
		try {
			Integer id = new Integer(0);
			String recordinIdStr = request.getParameter("id");
			// The record id comes either straight from the "id" parameter or, when that is blank,
			// from the record linked to a parking meter.
			if (StringUtils.isNotBlank(recordinIdStr)) {
				id = Integer.parseInt(recordinIdStr);
			} else {
				String meterId = request.getParameter("parkParkingMeterId");
				// 如果是从中央缴费界面刷卡进入该方法获取获取图片，延迟读取该图片
				Thread.sleep(800);
				ParkParkingMeter parkParkingMeter = (ParkParkingMeter) parkParkingMeterBiz.get(Integer.parseInt(meterId));
				id = parkParkingMeter.getRecordinId();
			}
			// The image path is the saved-photo root, then the fixed sub-path, then the relative
			// path stored on the record, joined with no separators added.
			if (Validator.isNotNull(id)) {
				ParkRecordin parkRecordin = (ParkRecordin) biz.get(id);
				String firPath = ApplicationContextUtil.getValue("park.photoSavePath");
				String secPath = ApplicationContextUtil.getValue("park.photoFixPath");
				String filePath = parkRecordin.getPhotoPathIn();
				String fullPath = firPath + secPath + filePath;
				File file = new File(fullPath);
				if (file.exists()) {
					fStream = new FileInputStream(file);
					// The whole file is read into one buffer sized by available() and written to
					// the response in one go; a missing file writes nothing.
					int lenght = fStream.available();
					byte[] data = new byte[lenght];
					fStream.read(data);
					response.getOutputStream().write(data);
				}
			}
		} catch (Exception e) {
			// Failures are only logged, so the client gets an empty response rather than an error.
			logger.error("exception", e);
		} finally {
			if (fStream != null) {
				try {
					fStream.close();
				} catch (IOException e) {
					logger.error("exception", e);
				}
			}
		}
		return null;
	}

	/**
	 * 恢复独立采集的数据
	 * 
	 * @return
	 */
	public String restoreData() {
		String recordinId = request.getParameter("recordinId");
		// Restoring the separately collected data is done by deleting the entry record with the
		// given id.
		ParkRecordin parkRecordin = (ParkRecordin) biz.get(Integer.parseInt(recordinId));
		biz.delete(parkRecordin);
		this.writerRetResult(retStr, msgStr);
		return null;

	}

	/**
	 * 无牌车无法获取车牌号码时确认入场
	 */
	public void confirm() {
		// 获取页面数据　车牌号码、抓拍图片、和入场或出场的IP地址
		String carNumber = request.getParameter("carNumber");
		String photoPathIn = request.getParameter("photoPathIn");
		String devIp = request.getParameter("devIp");
		// The device must be unique for its IP; when an access-door id is also sent, the channel
		// comes from that door instead of being left to the device.
		ParkDevice parkDevice = (ParkDevice) parkDeviceBiz.findUniqueBy("ipAddress", devIp);
		String accDoorId = request.getParameter("accDoorId");
		ParkProcessParameter parameter = new ParkProcessParameter();
		parameter.setLicense(carNumber);
		parameter.setPhotoPath(photoPathIn);
		parameter.setDevice(parkDevice);
		parameter.setCheckinTime(new Timestamp(System.currentTimeMillis()));
		parameter.setConfirmFlag(true);

		if (Validator.isNotNull(accDoorId)) {
			ParkAccDoor accDoor = (ParkAccDoor) parkAccDoorBiz.get(Integer.valueOf(accDoorId));
			parameter.setParkChannelId(accDoor.getParkChannel().getId());
		}

		// Nothing is written to the response; the caller gets no result body.
		biz.checkinProcess(parameter);
	}

	/**
	 * 模糊查询车牌并分割显示
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public void getSearchNumber() throws UnsupportedEncodingException {
		List<ParkRecordin> recordinList = null;
		// 获取页面传递过来的数据信息
		String carNum = URLDecoder.decode(request.getParameter("carNum"), "UTF-8");
		// 获取是否是手动入场页面
		String isEditPage = request.getParameter("isEditPage");

		String sysLaug = ApplicationContextUtil.getValue("system.language");
		if (Validator.isNotNull(carNum)) {
			recordinList = biz.getSearchNumber(carNum);
		}

		// On the manual-entry page every entry record is returned, replacing any plate search
		// result.
		if (Validator.isNotNull(isEditPage)) {
			recordinList = biz.getAll();
		}

		// When neither branch ran, the list stays null and the response stays empty.
		if (Validator.isNotNull(recordinList)) {
			response.setContentType("text/xml;charset=utf-8");
			response.setHeader("Cache-Control", "no-cache");
			StringBuffer result = new StringBuffer();
			result.append("<complete>");
			for (ParkRecordin pr : recordinList) {
				// With the zh_CN language the first character of each plate is dropped from both
				// value and label, so for a plate "X12345" the option shows "12345".
				if (sysLaug.equals("zh_CN")) {
					result.append("<option value=\"" + pr.getCarNumber().substring(1) + "\">" + pr.getCarNumber().substring(1) + "</option>");
				} else {
					result.append("<option value=\"" + pr.getCarNumber() + "\">" + pr.getCarNumber() + "</option>");
				}
			}
			// The options are wrapped in a complete element, so the output has the form
			// <complete><option value="...">...</option></complete>.
			result.append("</complete>");
			this.getPrintWriter().write(result.toString());
		}
	}

	/**
	 * 根据ID获取要显示图像的路径
	 * 
	 */
	public String getPhotoPathIn() {
		String recordInId = request.getParameter("id");
		request.setAttribute("recordInId", recordInId);
		// Only the id is passed on; the showPage view fetches the image itself, presumably through
		// getRecordinCapture.
		return "showPage";
	}

	public String backDataByRecordin() {
		String cardNumber = request.getParameter("cardNumber");
		// Only a record with status 1 for the card is taken; findUniqueByProperties expects at
		// most one such record.
		ParkRecordin parkRecordin = (ParkRecordin) biz.findUniqueByProperties(new String[] { "cardNumber", "status" }, new Object[] { cardNumber, (short) 1 });
		JSONObject jsonObject = null;
		if (Validator.isNotNull(parkRecordin)) {
			jsonObject = new JSONObject();
			// The plate is split into its first character and the rest, for example "X12345" into
			// carArea "X" and plateNumber "12345"; the car type is sent as its code.
			String carArea = parkRecordin.getCarNumber().substring(0, 1);
			String plateNumber = parkRecordin.getCarNumber().substring(1, parkRecordin.getCarNumber().length());
			JSONObjectUtil.setToJson(jsonObject, "carArea", carArea);
			JSONObjectUtil.setToJson(jsonObject, "plateNumber", plateNumber);
			JSONObjectUtil.setToJson(jsonObject, "carType", parkRecordin.getParkCarType().getCode());
		}
		// When no record matches, a null object is printed.
		this.printWriter(jsonObject);
		return null;
	}

	public String isExistPass() {
		boolean isExistPass = false;
		String cardNumber = request.getParameter("cardNumber");
		String channelState = request.getParameter("channelState");
		// Looks for a status-1 record for the card at the given channel state; the state parameter
		// must parse as a short.
		ParkRecordin parkRecordin = (ParkRecordin) biz.findUniqueByProperties(new String[] { "cardNumber", "status", "channelState" }, new Object[] { cardNumber,
				(short) 1, Short.parseShort(channelState) });
		if (Validator.isNotNull(parkRecordin)) {
			isExistPass = true;
		}
		this.printWriter(isExistPass);
		return null;
	}

	/**
	 * 验证入场车辆不允许进入临时车区域
	 */
	public void validAuthorization() {
		String parkChannelId = request.getParameter("parkChannelId");
		ParkChannel parkChannel = (ParkChannel) parkChannelBiz.get(Integer.parseInt(parkChannelId));
		// When the channel fails the "tempA" area check, the result becomes "noPermissions" with a
		// localized message; otherwise retStr and msgStr keep their current values.
		if (!biz.checkTempAuthArea("tempA", parkChannel)) {
			retStr = "noPermissions";
			msgStr = ApplicationContextUtil.getValue("park_recordin_tempCar_noPermissions");
		}
		this.writerRetResult(retStr, msgStr);
	}

}
