/*
 * Keeps parking-side person data in step with operations in the personnel module, creating or
 * removing ParkPerson rows and their ParkCarNumber plates when a person is edited, deleted or
 * imported. operaPersonInfo passes a method name and parameters to PersPersonUtil.invokeMethod,
 * which dispatches to these handlers. A ParkPerson shares its integer id with its PersPerson, so
 * the person's id is used directly to look it up. Edited plates arrive as flat map entries whose
 * keys start with a per-row token followed by "#".
 */
package com.zk.park.innerinvoke;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkPersonBiz;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkPerson;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ParkPersonInnerInvoke extends PersPersonInnerInvokeAbstract{
	private static Logger logger = Logger.getLogger(ParkPersonInnerInvoke.class);
	@Autowired
	private IPersPersonBiz persPersonBiz; 
	@Autowired
	private IParkPersonBiz parkPersonBiz;
	@Autowired
	private IParkCarNumberBiz parkCarNumberBiz;
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;

	/**
	 * Resolves the person from "id" or else "pin", creates a ParkPerson with peopleType 0 if none
	 * exists, deletes the plates listed in "delCar", then saves each plate row named in
	 * "parkCarNumbers". The map must hold "id" or "pin", because otherwise personId stays "" and
	 * Integer.parseInt throws NumberFormatException.
	 */
	@Override
	public void edit(PersPerson person, Map<String, Object> map) {
		String personId = "";
		PersPerson persPerson = null;
		if (map.containsKey("id")) {
			personId = map.get("id").toString();
			persPerson = (PersPerson) persPersonBiz.get(Integer.parseInt(personId));
		}else if(map.containsKey("pin")) {
			persPerson = persPersonBiz.getPersonByPin(map.get("pin")+"");
			personId = persPerson.getId().toString();
		}
		ParkPerson parkPerson = (ParkPerson) parkPersonBiz.get(Integer.parseInt(personId));
		if(Validator.isNull(parkPerson)) {
			parkPerson = new ParkPerson();
			parkPerson.setId(Integer.parseInt(personId));
			parkPerson.setPerson(persPerson);
			parkPerson.setPeopleType((short) 0);
			parkPersonBiz.merge(parkPerson);
		}
		// "delCar" is a comma-separated list of plate ids. For example "3,7" removes plates 3 and
		// 7 before any new rows are saved.
		String delCars = (String) map.get("delCar");
		if(Validator.isNotNull(delCars)){
			String[] delCarIds=delCars.split(",");
			parkCarNumberBiz.deleteByIds(delCarIds);
		}
		String parkCarNumbers = (String)map.get("parkCarNumbers");
		if(Validator.isNull(parkCarNumbers)){
			return;
		}
		// Each token is a row prefix. For the prefix "r1" the values come from keys such as
		// "r1#carNumber" and "r1#carArea", and the same prefix and "#" separator are passed to
		// ClassUtil.objectToBean to fill the bean.
		String[] parkCarNumberArray =parkCarNumbers.split(",");
		for (int i = 0; i < parkCarNumberArray.length; i++) {
			String number = map.get(parkCarNumberArray[i] + "#carNumber").toString();
			// Rows with a blank number are skipped and save nothing. A missing "#carNumber" key
			// makes toString throw a NullPointerException first.
			if(StringUtils.isBlank(number))continue;
			ParkCarNumber parkCarNumber = (ParkCarNumber)ClassUtil.objectToBean(new ParkCarNumber(),map,parkCarNumberArray[i],"#");
			String carArea = "";
			if(map.containsKey(parkCarNumberArray[i] + "#carArea")) {
				carArea =  map.get(parkCarNumberArray[i] + "#carArea").toString();
			}
			String carNumber = map.get(parkCarNumberArray[i] + "#carNumber").toString();
			// The stored plate is the area joined to the number, so area "A" with number "12345"
			// becomes "A12345".
			parkCarNumber.setCarNumber(carArea+carNumber);
			parkCarNumber.setParkPerson(parkPerson);
			String oldCarNumber = null;
			// In multi-lot mode, with parking-space display on and an authorize set present, the
			// plate's parkingLot becomes the joined names of the person's valid authorized spaces.
			// Renames are not detected in this branch, so oldCarNumber stays null.
			if("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))&&Validator.isNotNull(parkPerson.getParkAuthorizeSet()) &&"true".equals(PropertiesUtil.getValue("park.displayParkingSpace"))) {
				List<ParkAuthorize> parkAuthorizeList = parkAuthorizeBiz.getValidAuthByPersonId(parkPerson.getId());
				StringBuffer sb = new StringBuffer();
				for(ParkAuthorize parkAuthorize : parkAuthorizeList) {
					sb.append(parkAuthorize.getParkParkingSpace().getSpaceName());
				}
				if(Validator.isNotNull(sb)) {
					parkCarNumber.setParkingLot(sb.toString());
				}
			}else {
				// Otherwise, for a plate that already has an id, a stored number that differs from
				// the new one is kept as oldCarNumber so the rename can be pushed to devices.
				if (Validator.isNotNull(parkCarNumber.getId())) {
					ParkCarNumber parkCarNumberOld = (ParkCarNumber)parkCarNumberBiz.get(parkCarNumber.getId());
					if (!parkCarNumberOld.getCarNumber().equals((carArea+carNumber))) {
						oldCarNumber = parkCarNumberOld.getCarNumber();
					}
				}
			}
			// A non-null result from updateCarNumberSendToDev is treated as an error message and
			// raised as ZKBusinessException. The loop then stops before this row is merged.
			if(Validator.isNotNull(oldCarNumber)) {
				String result = parkCarNumberBiz.updateCarNumberSendToDev(carArea+carNumber, oldCarNumber);
				if(Validator.isNotNull(result)) {
					throw new ZKBusinessException("500", result);
				}
			}
			parkCarNumberBiz.merge(parkCarNumber);
		}
	}


	/**
	 * "ids" is a comma-separated string of person ids. If any of them still has ParkAuthorize
	 * rows, the whole call fails with the localized "park_authorize_authorizedNotDel" message and
	 * deletes nothing. Otherwise the matching ParkPerson rows are deleted.
	 */
	@Override
	public void delRealById(Map<String, Object> map) {
		String idsStr = map.get("ids").toString();
		if(Validator.isNotNull(idsStr)){
			List<ParkAuthorize> parkAuthorizeList = parkAuthorizeBiz.findIn("parkPerson.id",StringUtil.stringToList(idsStr));
			if(Validator.isNotNull(parkAuthorizeList)){
				throw new ZKBusinessException("500", ApplicationContextUtil.getValue("park_authorize_authorizedNotDel"));
			}else{
				List<ParkPerson> personList = parkPersonBiz.findIn("id", BaseStringUtil.stringToList(idsStr));
				if(personList.size()>0){
					parkPersonBiz.delete(personList);
				}
			}
		}
	}


	/**
	 * This override leaves parking data unchanged, as do the recover and dimission callbacks that
	 * follow.
	 */
	@Override
	public void delFakeById(Map<String, Object> map) {
		
	}


	@Override
	public void updateToRecoverNormal(Map<String, Object> map) {
		
	}


	@Override
	public void doDimissionById(Map<String, Object> map) {
		
	}


	/**
	 * Runs only when "curSystem" is absent or is not "park", so an import started from the park
	 * module is skipped here. For every PersPerson found among "ids", a new ParkPerson is built,
	 * and all of them are added in one batch call. Any failure is logged and rethrown wrapped in a
	 * RuntimeException.
	 */
	@Override
	public void saveImportPerson(Map<String, Object> map) {
		try {
			if(Validator.isNull(map.get("curSystem")) || !"park".equals(map.get("curSystem").toString())) {
				String idsStr = map.get("ids").toString();
				if(Validator.isNotNull(idsStr)) {
					List<Integer> personIdList=StringUtil.stringToList(idsStr);
					List<ParkPerson> parkPersonList = new ArrayList<ParkPerson>();
					List<PersPerson> personList = persPersonBiz.findIn("id", personIdList);
					if(personList.size()>0) {
						for(PersPerson person : personList) {
							ParkPerson parkPerson = new ParkPerson(person);
							parkPersonList.add(parkPerson);
						}
						parkPersonBiz.addBatchTransaction(parkPersonList);
					}
				}
			}
		}catch(Exception e) {
			logger.error("exception",e);
			throw new RuntimeException(e);
		}
	}
	/**
	 * Dispatches the named operation, for example "edit" or "delRealById", to this object through
	 * PersPersonUtil.
	 */
	@Override
	public void operaPersonInfo(String method, Map<String, Object> params) {
		PersPersonUtil.invokeMethod(this, method, params);
	}

	/**
	 * Needs a "persons" list and an "updatePins" set. People whose pin is in updatePins are not
	 * created again; their existing ParkPerson is looked up by pin instead.
	 */
	@Override
	public void importPersonData(Map<String, Object> params) {
		List<PersPerson> personList = (List<PersPerson>) params.get("persons");
		Set<String> updatePins = (Set<String>) params.get("updatePins");
		// carPlatenMap maps a pin to a plate string split by PersConstUtil.CARD_SPLIT. New people
		// get a merged ParkPerson plus all their plates, while updated people get only the plates
		// not yet stored under their pin.
		if(params.containsKey("carPlatenMap")) {
			Map<String,String> carPlatenMap = (Map<String, String>) params.get("carPlatenMap");
			for(PersPerson persPerson : personList) {
				List<ParkCarNumber> parkCarNumberList = new ArrayList<ParkCarNumber>();
				if(!updatePins.contains(persPerson.getPin())) {
					ParkPerson parkPerson = new ParkPerson(persPerson);
					ParkPerson parkPersonEx = (ParkPerson)parkPersonBiz.merge(parkPerson);
					String carPlateString = carPlatenMap.get(persPerson.getPin());
					if(Validator.isNotNull(carPlateString)) {
						String [] carPlateArray = carPlateString.split(PersConstUtil.CARD_SPLIT);
						for(int i = 0 ; i<carPlateArray.length ; i ++) {
							ParkCarNumber parkCarNumber = new ParkCarNumber();
							// Under zh_CN the first character is also stored as carArea, while
							// carNumber keeps the full plate. For example "A12345" gives area "A"
							// and number "A12345".
							String sysLaug = ApplicationContextUtil.getValue("system.language");
							if("zh_CN".equals(sysLaug)) {
								String carArea = carPlateArray[i].substring(0, 1);
								parkCarNumber.setCarArea(carArea);
							}
							parkCarNumber.setCarNumber(carPlateArray[i]);
							parkCarNumber.setParkPerson(parkPersonEx);
							parkCarNumberList.add(parkCarNumber);
						}
					}
				}else {
					String carPlateString = carPlatenMap.get(persPerson.getPin());
					if(Validator.isNotNull(carPlateString)) {
						String parkingLot = "";
						// In multi-lot mode, added plates copy the parkingLot of the first plate
						// already stored for this pin, or stay "" if there is none.
						if("many".equals(PropertiesUtil.getValue("park.parkingLotModel"))){
							List<ParkCarNumber> parkCarNumbers = parkCarNumberBiz.findBy("parkPerson.person.pin", persPerson.getPin());
							if (Validator.isNotNull(parkCarNumbers)) {
								parkingLot = parkCarNumbers.get(0).getParkingLot();
							}
						}
						String [] carPlateArray = carPlateString.split(PersConstUtil.CARD_SPLIT);
						ParkPerson parkPersonEx = (ParkPerson)parkPersonBiz.findUniqueBy("person.pin", persPerson.getPin());
						for(int i = 0 ; i<carPlateArray.length ; i ++) {
							String[] properties = {"carNumber","parkPerson.person.pin"};
							Object[] values = {carPlateArray[i],persPerson.getPin()};
							// A plate already stored with this number for this pin is left
							// unchanged, so re-importing the same plates adds no duplicates.
							ParkCarNumber parkCarNumber = (ParkCarNumber)parkCarNumberBiz.findUniqueByProperties(properties, values);
							if(Validator.isNull(parkCarNumber)) {
								parkCarNumber  = new ParkCarNumber();
								parkCarNumber.setParkingLot(parkingLot);
								String sysLaug = ApplicationContextUtil.getValue("system.language");
								if("zh_CN".equals(sysLaug)) {
									String carArea = carPlateArray[i].substring(0, 1);
									parkCarNumber.setCarArea(carArea);
								}
								parkCarNumber.setCarNumber(carPlateArray[i]);
								parkCarNumber.setParkPerson(parkPersonEx);
								parkCarNumberList.add(parkCarNumber);
							}
						}
					}
				}
				// The plates gathered for each person are saved in one call per person.
				if(parkCarNumberList.size()>0) {
					parkCarNumberBiz.save(parkCarNumberList);
				}
			}
		}else {
			// Without carPlatenMap only new people get ParkPerson rows, all saved in a single
			// call, and no plates are touched.
			List<ParkPerson> parkPersonList = new ArrayList<ParkPerson>();
			for(PersPerson person : personList) {
				if(!updatePins.contains(person.getPin())) {
					ParkPerson parkPerson = new ParkPerson(person);
					parkPersonList.add(parkPerson);
				}
			}
			if(parkPersonList.size()>0) {
				parkPersonBiz.save(parkPersonList);
			}
		}
	}
}
