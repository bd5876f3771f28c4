/*
 * Serves the web actions for parking authorizations: listing them with location and per-user
 * data-scope filters, editing single and temporary authorizations, creating them in batch,
 * revoking them, and pushing them to parking devices. Form data is bound into the parkAuthorize
 * field, which the actions fill in further and hand to IParkAuthorizeBiz for saving. The stored
 * "park.parkingLotModel" property ("one" or "many") decides which branches, views and identifiers
 * each action uses. Results go back to the client through writerRetResult or writerRetData using
 * the inherited retStr and msgStr, which become "ok" and a message only when the biz layer returns
 * text.
 */
package com.zk.park.web;

import com.zk.auth.bean.AuthSingleTableFilterSupport;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.entity.BaseArea;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.DateUtils;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkBlackWhiteBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkLevelRecordBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkAuthorizeAction extends CrudAction<ParkAuthorize, IParkAuthorizeBiz> {

	@Autowired
	private IParkEntranceAreaBiz parkEntranceAreaBiz;

	@Autowired
	private IParkParkingAreaBiz parkParkingAreaBiz;

	@Autowired
	private IParkCarTypeBiz parkCarTypeBiz;

	@Autowired
	private IParkCarNumberBiz parkCarNumberBiz;

	@Autowired
	private IParkParkingLotBiz parkParkingLotBiz;

	@Autowired
	private IParkBlackWhiteBiz parkBlackWhiteBiz;
	
	@Autowired
	private IParkLevelRecordBiz parkLevelRecordBiz;

	@Autowired
	private IParkParkingSpaceBiz parkParkingSpaceBiz;

	@Autowired
	private IParkPersonBiz parkPersonBiz;

	@Autowired
	private IParkDeviceBiz parkDeviceBiz;
	
	/**
	 * Form-bound authorization shared by the actions on this instance; getAll uses it as the query
	 * entity, and edit and batchAddAuthorize save it. In batchAddAuthorize the same object is
	 * passed to the biz call for every selected row.
	 */
	private ParkAuthorize parkAuthorize = new ParkAuthorize();
	
	@Override
	public String getAll() {
		this.entity = parkAuthorize;

		// searchName is a four-character prefix followed by a name, so it must be at least four
		// characters long; for example "areaNorth" gives sign "area" and name "North". Only the
		// branch for the matching prefix adds joins, and an unknown prefix adds nothing.
		Object searchNames = this.request.getParameter("searchName");
		if (Validator.isNotNull(searchNames)) {
			String searchName = searchNames.toString();
			String sign = searchName.substring(0, 4);
			String name = searchName.substring(4, searchName.length());
			if (sign.equals("lots")) {//停车场
				ParkParkingLot parkParkingLot = parkParkingLotBiz.findUniqueByProperty("name", name);
				// Walks from the authorization through its entrance areas and parking area to the
				// lot, so the list keeps authorizations with at least one entrance in that lot;
				// "area" stops one join earlier and "ents" uses only the first join.
				pager.putJoinTableHql("join e.parkEntranceAreaSet peas");
				pager.putJoinTableHql(" join peas.parkParkingArea ppa");
				pager.putJoinTableHql(" join ppa.parkParkingLot ppl");
				pager.putConnectHql(parkParkingLot != null ? "and ppl.id=" + parkParkingLot.getId() : "and 1=0");
			}
			if (sign.equals("area")) {//停车区
				ParkParkingArea parkParkingArea = parkParkingAreaBiz.findUniqueByProperty("name", name);
				pager.putJoinTableHql("join e.parkEntranceAreaSet peas");
				pager.putJoinTableHql(" join peas.parkParkingArea ppa");
				pager.putConnectHql(parkParkingArea != null ? "and ppa.id=" + parkParkingArea.getId() : "and 1=0");
			}
			if (sign.equals("ents")) {//出入口区域
				ParkEntranceArea parkEntranceArea = parkEntranceAreaBiz.findUniqueByProperty("name", name);
				pager.putJoinTableHql("join e.parkEntranceAreaSet peas");
				pager.putConnectHql(parkEntranceArea != null ? "and peas.id=" + parkEntranceArea.getId() : "and 1=0");
			}
		}
		// The pager's own authorization filter is switched off and replaced by the custom HQL
		// below; both steps must happen before super.getAll runs the query.
		pager.setIsAuthFilter(false);
		pager.putConnectHql(this.getFilterHqlByUser(((ParkAuthorize)this.entity).getClass(),"e"));

		return super.getAll();
	}

	/**
	 * Returns an empty string for no user or a superuser. When single-table filter rules exist for
	 * the class, each complete rule adds its mapped HQL, formatted with the rule field and user
	 * id. Otherwise the entity graph is scanned for department and area paths, and matching
	 * clauses let through rows with no parkPerson or whose person is in the user's departments or
	 * areas.
	 */
	private String getFilterHqlByUser(Class<?> classObj, String entityAlias) {
		boolean singleTable = false;
		AuthUser user = AuthPermUtil.getCurrentUser();
		StringBuffer filterHql = new StringBuffer();
		if (user != null && !user.getIsSuperuser()) {
			int userId = user.getId();
			if (entityAlias != null && !"".equals(entityAlias.trim())) {
				entityAlias = entityAlias + ".";
			} else {
				entityAlias = "";
			}

			Map<Class, List<AuthSingleTableFilterSupport.AuthSingleTable>> singleTableFilterMap = AuthOperateUtil.getSingleTableFilterMap();
			if (singleTableFilterMap.containsKey(classObj)) {
				for (AuthSingleTableFilterSupport.AuthSingleTable table : (List<AuthSingleTableFilterSupport.AuthSingleTable>) singleTableFilterMap.get(classObj)) {
					if (StringUtils.isNotBlank(table.getField())
							&& StringUtils.isNotBlank(table.getMapping())
							&& table.getFilterTypeEnum() != null) {
						// Reset for each rule so one rule's match is not carried over to the next;
						// AREA and DEPT rules apply only when the user has areas or departments.
						singleTable = false;
						switch (table.getFilterTypeEnum()) {
							case AREA:
								if (user.getAreaSet().size() > 0) {
									singleTable = true;
								}
								break;
							case DEPT:
								if (user.getDeptSet().size() > 0) {
									singleTable = true;
								}
								break;
							case OTHER:
								singleTable = true;
								break;
						}
						if (singleTable) {
							filterHql.append(" "
									+ String.format(
											SQLUtil.getHQL(table.getMapping()),
											table.getField(), userId));
						}
					}
				}
			} else {
				Map<String, String> authFiledMap = new HashMap<String, String>();
				getFilterHqlMap(classObj, null, null, authFiledMap);
				// This clause always refers to the fixed alias "e" and to parkPerson directly,
				// whatever entityAlias was passed; it begins with "and (" and no leading space.
				if(authFiledMap.containsKey("com.zk.pers.entity.PersDepartment") && user.getDeptSet().size() > 0) {
					filterHql.append("and ( e.parkPerson is null");
					filterHql.append(String.format(" or e.parkPerson.id in(SELECT pp.id from ParkPerson pp join pp.person p join p.dept d join d.authUserSet au where au.id = %s))",userId));
				}
				// The area clause uses the discovered path, for example alias "e." plus "x.y.id"
				// gives "e.x.y.id in(...)". When both department and area paths exist and the user
				// has both sets, both clauses are appended and both must hold.
				if(authFiledMap.containsKey(BaseArea.class.getName()) && user.getAreaSet().size() > 0) {
					filterHql.append("and ( e.parkPerson is null ");
					filterHql.append(String.format(" or %s in(SELECT ba.id from BaseArea ba join ba.authUserSet au where au.id = %s))",entityAlias + authFiledMap.get(BaseArea.class.getName()), userId));
				}
			}
		}
		return filterHql.toString();
	}

	/**
	 * Recursively walks declared fields whose type lives in a com.zk entity package and builds
	 * dotted property paths. On reaching BaseArea or PersDepartment it stores the path plus ".id"
	 * under that class name, so a field a whose type has a BaseArea field b yields "a.b.id". Later
	 * finds of the same class overwrite earlier ones. The shared filteredFields list of
	 * "Type-field" keys makes each pair be followed only once, which stops cycles between
	 * entities.
	 */
	private void getFilterHqlMap(Class cls, List<String> filteredFieldList,
			String filterHql, Map<String, String> authFiledMap) {
		List<String> filteredFields = new ArrayList();
		String className = cls.getName();
		if (filteredFieldList != null) {
			filteredFields = filteredFieldList;
		}
		if (filterHql == null) {
			filterHql = "";
		}
		Field[] fields;
		String tempComFileds = "";
		if (StringUtils.equals(className, BaseArea.class.getName())
				|| StringUtils.equals(className, "com.zk.pers.entity.PersDepartment")) {
			tempComFileds = filterHql;
			// When the root class itself is BaseArea or PersDepartment, the path is just "id".
			tempComFileds = tempComFileds.length() == 0 ? "id" : tempComFileds
					+ ".id";
			authFiledMap.put(className, tempComFileds);
		} else {
			// Pattern.matches needs the whole package name to match, so only
			// com.zk.<lowercase>.entity qualifies, and sub-packages do not. Collection fields have
			// a java.util type and are never followed.
			String regexForZkEntities = "com\\.zk\\.[a-z]+\\.entity";
			fields = ClassUtil.getDeclaredFields(cls);
			for (Field field : fields) {
				tempComFileds = filterHql;
				if (null != field.getType().getPackage()
						&& Pattern.matches(regexForZkEntities, field.getType()
								.getPackage().getName())
						&& !filteredFields.contains(field.getType().getName()
								+ "-" + field.getName())) {
					filteredFields.add(field.getType().getName() + "-"
							+ field.getName());
					tempComFileds = tempComFileds.length() == 0 ? field
							.getName() : tempComFileds + "." + field.getName();
					getFilterHqlMap(field.getType(), filteredFields,
							tempComFileds, authFiledMap);
				}
			}
		}
	}

	/**
	 * With an id, loads the authorization and exposes it together with its entrance areas and edit
	 * flags to the page. Without an id, only editPage and today's date are set, which serves the
	 * add form.
	 */
	public String getById() {
		ParkAuthorize tempParkAuthorize = null;
		if (Validator.isNotNull(this.id)) {
			tempParkAuthorize = (ParkAuthorize) biz.get(this.id);

			this.request.setAttribute("tempParkAuthorize", tempParkAuthorize);
			Set<ParkEntranceArea> parkEntranceAreaSet =	tempParkAuthorize.getParkEntranceAreaSet();
			StringBuffer parkEntData = new StringBuffer();
			for (ParkEntranceArea pea : parkEntranceAreaSet) {
				// Each entrance area becomes "ents" + name + "^" + name + "^,", the same prefix
				// format that batchAddAuthorize and the search parse.
				parkEntData.append("ents" + pea.getName() + "^" + pea.getName() + "^" + ",");
			}
			// An empty buffer is exposed as an empty string; otherwise the StringBuffer itself is
			// set.
			this.request.setAttribute("parkEntData", "".equals(parkEntData.toString()) ? "" : parkEntData);

			this.request.setAttribute("isEditPage", "true");
			if (tempParkAuthorize.getParkCarType().getType() == ParkConstUtil.CAR_TYPE_TEMP) {
				this.request.setAttribute("isTempEditPage", "true");
			}
		}
		this.request.setAttribute("editPage", Boolean.valueOf(true));
		this.request.setAttribute("nousedate", DateUtils.getDate(new Date()));

		return "editPage";
	}

	/**
	 * Writes false only when the given id belongs to an authorization whose car type is the
	 * temporary type; it writes true when there is no id or for any other type.
	 */
	public void isTempEditPage() {
		boolean isTempEditPage = true;
		String idString = this.request.getParameter("id");
		if (Validator.isNotNull(idString)) {
			ParkAuthorize parkAuthorize = (ParkAuthorize) biz.get(Integer
					.parseInt(idString));
			if (parkAuthorize.getParkCarType().getType() == ParkConstUtil.CAR_TYPE_TEMP) {
				isTempEditPage = false;
			}
		}
		writerRetResult(isTempEditPage);
	}

	@LogRequest(requestParams = { "parkCarNumber", "parkEntZoneHidden" })
	public String edit() {
		String[] parkEntZoneIds = this.request.getParameter("parkEntZoneIds").split(",");
		String personPin = this.request.getParameter("parkAuthorizePerson");
		boolean isAddLevelRecord = true;
		if(Validator.isNotNull(parkAuthorize.getId())) {
			personPin = this.request.getParameter("editPersonId");
			isAddLevelRecord = false;
		}

		String result = biz.saveAuthorize(parkAuthorize, parkEntZoneIds, isAddLevelRecord, personPin);
		if(Validator.isNotNull(result)) {
			this.retStr = "ok";
			this.msgStr = result;
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * Writes true when no authorization with the temporary car type exists yet, and false when one
	 * is found.
	 */
	public void isTempExist() {
		boolean isTempExist = true;
		ParkAuthorize parkAuthorize = (ParkAuthorize) biz.findUniqueBy("parkCarType.type",ParkConstUtil.CAR_TYPE_TEMP);
		if (Validator.isNotNull(parkAuthorize)) {
			isTempExist = false;
		}
		writerRetResult(isTempExist);
	}

	@LogRequest(requestParams = "parkEntZoneHidden")
	public String editTemp() {
		String[] parkEntZoneIds = this.request.getParameter("parkEntZoneIds").split(",");
		ParkCarType parkCarType = (ParkCarType)ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
		((ParkAuthorize) this.entity).setParkCarType(parkCarType);

		String result = biz.saveAuthorize((ParkAuthorize) this.entity, parkEntZoneIds, false, null);
		if(Validator.isNotNull(result)) {
			this.retStr = "ok";
			this.msgStr = result;
		}

		writerRetResult(this.retStr, this.msgStr);
		return null;
	}

	/**
	 * Car numbers without an authorization are passed to the page as a filter list; -1 is sent
	 * when there are none, so the page never gets an empty value. The view name depends on the lot
	 * model and on whether parking spaces are shown.
	 */
	public String batchAdd() {
		List<?> carNumberIds = parkCarNumberBiz.getCarNumberIdNotAuthorizeSet();
		if(carNumberIds.size()>0){
			request.setAttribute("filterCarNumberIds",ConverterUtil.collConvertStr(carNumberIds));
		}else{
			request.setAttribute("filterCarNumberIds",-1);
		}
		request.setAttribute("nousedate", DateUtils.getDate(new Date()));

		if ("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {//多车场
			if(ParkCommonUtil.displayParkingSpace())
			{
				return "opParkAuthorizeAddPerson";
			}
			return "opParkAuthorizeAddPersonEx";
		}

		//单车场
		if(ParkCommonUtil.displayParkingSpace()) {
			return "opParkAuthorizeAddCarNumber";
		}
		return "opParkAuthorizeAddCarNumberEx";
	}

	@LogProp
	public String batchAddAuthorize() {
		try {
			String[] parkEntZoneIds = this.request.getParameter("parkEntZoneIds").split(",");
			String selectResult = this.request.getParameter("selectResult");
			JSONArray selectResultArray = new JSONArray(selectResult);
			if (Validator.isNotNull(selectResultArray)) {
				Timestamp nousedate = new Timestamp(System.currentTimeMillis());
				this.parkAuthorize.setRegisterTime(nousedate);
				if (Validator.isNotNull(parkAuthorize.getEndTime())) {
					Timestamp endTimestamp = this.parkAuthorize.getEndTime();
					// Changes the end timestamp in place to 23:59:59 of the same day; for example
					// 08:15:00 becomes 23:59:59.
					endTimestamp.setHours(23);
					endTimestamp.setMinutes(59);
					endTimestamp.setSeconds(59);
					this.parkAuthorize.setEndTime(endTimestamp);
				}
				Set<ParkEntranceArea> parkEntranceAreaSet = new HashSet<ParkEntranceArea>();
				// Only ids with the "ents" prefix are resolved, and names with no matching
				// entrance area are skipped, so the set may end up empty.
				for (String ids : parkEntZoneIds) {
					if (ids.length() < 4) { continue; }
					String sign = ids.substring(0, 4);
					String name = ids.substring(4, ids.length());
					if (sign.equals("ents")) {
						ParkEntranceArea parkEntranceArea = parkEntranceAreaBiz.findUniqueByProperty("name", name);
						if (Validator.isNotNull(parkEntranceArea)) {
							parkEntranceAreaSet.add(parkEntranceArea);
						}
					}
				}
				this.parkAuthorize.setParkEntranceAreaSet(parkEntranceAreaSet);
				AuthUser authUser = (AuthUser) SecurityUtils.getSubject()
						.getSession().getAttribute("user");
				this.parkAuthorize.setOperatorId(authUser.getId());
				this.parkAuthorize.setOperatorName(authUser.getUsername());

				List<ParkAuthorize> parkAuthorizes = new ArrayList<ParkAuthorize>();
				for (int i = 0; i < selectResultArray.length(); i++) {
					JSONObject json = selectResultArray.getJSONObject(i);
					String id = json.get("id").toString();

					if (ParkCommonUtil.displayParkingSpace() && Validator.isNotNull(json.get("parkingSpaceId"))) {
						// The JSON value must be an integer for this cast to succeed. Rows that
						// do not set a space are saved without one.
						Integer parkingSpaceId = (Integer) json.get("parkingSpaceId");
						ParkParkingSpace parkParkingSpace = (ParkParkingSpace) parkParkingSpaceBiz.get(parkingSpaceId);
						parkAuthorize.setParkParkingSpace(parkParkingSpace);
					} else if (ParkCommonUtil.displayParkingSpace()) {
						parkAuthorize.setParkParkingSpace(null);
					}

					// In the many-lot model the row id goes to the biz layer unchanged. In the
					// one-lot model the id is a car number id, and the pin of that car's person is
					// passed instead.
					if ("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {//多车场
						biz.batchSaveAuthorize(parkAuthorize, id, parkAuthorizes);
					} else {//单车场
						ParkCarNumber parkCarNumber = (ParkCarNumber) parkCarNumberBiz.get(Integer.valueOf(id));
						this.parkAuthorize.setParkCarNumber(parkCarNumber);
						biz.batchSaveAuthorize(parkAuthorize, parkCarNumber.getParkPerson().getPerson().getPin(), parkAuthorizes);
					}
				}
				if (Validator.isNotNull(parkAuthorizes)) {
					StringBuffer result = new StringBuffer();
					// Devices are looked up using only the first saved authorization's id, and the
					// whole list is then sent to each of them; a negative return adds that
					// device's name to the failure message.
					List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, parkAuthorizes.get(0).getId());
					for (ParkDevice parkDevice : parkDeviceList) {
						if ((biz.addAuthorizeToDev(parkAuthorizes, parkDevice.getIpAddress())) < 0) {
							result.append(parkDevice.getName()).append(",");
						}
					}
					
					if (Validator.isNotNull(result.toString())) {
						result.append(ApplicationContextUtil.getValue("park_device_syncAuthFail"));
						this.retStr = "ok";
						this.msgStr = result.toString();
					}
				}
			}
		} catch (Exception e) {
			logger.error("exception", e);
			this.retStr = "500";
			this.msgStr = "${common_op_failed}";
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	public String logout() throws Exception {
		// Revokes the ids in the inherited idsArr under the current username; a non-empty biz
		// result is sent back as the message.
		String result = biz.logout(this.idsArr, AuthPermUtil.getUsername());
		if(Validator.isNotNull(result)) {
			this.retStr = "ok";
			this.msgStr = result;
		}

		writerRetResult(this.retStr, this.msgStr);
		return null;
	}

	public String isExist() {
		boolean isExist = false;
		String parkCarNumberId = this.request.getParameter("parkCarNumber");

		// Only the one-lot model queries for an existing authorization; the many-lot model always
		// answers false.
		if ("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {//单车场
			isExist = biz.isExist(parkCarNumberId);
		} else {//多车场
			writerRetData(this.retStr, this.msgStr, isExist);
			return null;
		}

		writerRetData(this.retStr, this.msgStr, isExist);
		return null;
	}

	/**
	 * In the one-lot model, pushes all authorizations to every device. A negative ret adds the
	 * device name with its dictionary error text, and a count equal to 8192 adds the exceed
	 * message formatted with that value. A JSONException for one device is printed and the loop
	 * moves on to the next.
	 */
	public String syncAuthorizeToDev() {
		if ("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {//单车场
			DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
			List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
			int ret = 0;
			StringBuffer result = new StringBuffer("");
			for (ParkDevice parkDevice : parkDeviceList) {
				try {
					JSONObject retJson = biz.syncAuthorizeToDev(parkDevice.getIpAddress());
					ret = retJson.getInt("ret");
					if (ret < 0) {
						result.append(parkDevice.getName()
								+ (String)dictionary.getMapByNickName("parkDeviceErrorCode").get(ret + "") + " "
								+ ApplicationContextUtil.getValue("park_blackWhite_syncFailed") + ",");
					} else if (8192 == retJson.getInt("count")) {
						result.append(parkDevice.getName()
								+ String.format(PageUtil.i18n("${park_offlineSet_exceed}"), 8192) + ",");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result.append(parkDevice.getName() + " "
							+ ApplicationContextUtil.getValue("park_blackWhite_syncFailed") + ",");
				}
			}
			if (Validator.isNotNull(result.toString())) {
				this.msgStr = ParkCommonUtil.replaceExComma(result.toString());
			}
		} else {//多车场
			// The many-lot model does not support this push and only returns the message key.
			this.msgStr = "${park_parkingLotSet_notSupportSendFix!}";
		}

		writerRetResult(this.retStr, this.msgStr);
		return null;
	}

	public void isModelExist(){
		// True once any value has been stored for the lot model.
		boolean isModelExist = Validator.isNotNull(PropertiesUtil.getValue("park.parkingLotModel"));
		writerRetResult(isModelExist);
	}

	public void setParkingLotModel(){
		// The submitted value is stored as given; "many" also sets park.onlineFlag to "1". Every
		// device then gets its parameters synced so it picks up the new model.
		PropertiesUtil.setProperty("park.parkingLotModel", this.request.getParameter("parkingLotModel"));
		if("many".equals(this.request.getParameter("parkingLotModel"))){
			PropertiesUtil.setProperty("park.onlineFlag", "1");
		}

		List<ParkDevice> parkDeviceList = parkDeviceBiz.getAll();
		for(ParkDevice parkDevice:parkDeviceList){
			parkDeviceBiz.syncParams(parkDevice.getIpAddress());
		}
		writerRetResult(this.retStr, this.msgStr);
	}

	public void autoParkingSpace() {
		// The biz layer does all the work; the response carries only the current retStr and
		// msgStr.
		biz.autoParkingSpace();
		writerRetResult(this.retStr, this.msgStr);
	}

	public ParkAuthorize getParkAuthorize() {
		return this.parkAuthorize;
	}

	public void setParkAuthorize(ParkAuthorize parkAuthorize) {
		this.parkAuthorize = parkAuthorize;
	}

}
