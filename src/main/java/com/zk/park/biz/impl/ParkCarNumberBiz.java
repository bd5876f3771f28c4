/*
 * Looks up, checks and re-syncs licence plates that belong to park persons, through Hibernate
 * criteria and DAO calls. validCarPlate decides whether a plate may be saved for a person's pin.
 * updateCarNumberSendToDev pushes a plate change to devices in two steps: it first removes the
 * authorization that holds the old plate from each device, then adds a copy that carries the new
 * plate. Both steps return the failing device names joined with a localized message.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.BeanMapper;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.dao.IParkCarNumberDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * @Description: 车牌Biz
 */
@Service
public class ParkCarNumberBiz extends BaseBiz<ParkCarNumber, IParkCarNumberDao> implements IParkCarNumberBiz {
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;

    @Override
    public List<Object> getCarNumberIdNotAuthorizeSet() {
        return dao.getCarNumberIdNotAuthorizeSet();
    }

    @Override
    public List<ParkCarNumber> getCarNumberByPerName(String name) {
        return dao.getCarNumberByPerName(name);
    }

    @Override
    public ParkCarNumber getLicenseByCard(String cardNo) {
        // Expects at most one plate per card number, as findUniqueBy requires.
        ParkCarNumber carNumber = (ParkCarNumber)dao.findUniqueBy("cardNo", cardNo);
        return carNumber;
    }

    @Override
    public ParkCarNumber getCarNumberByLicense(String license) {
        ParkCarNumber carNumber = null;
        // A null or blank licence, or the literal "Empty" in any case, returns null without
        // querying.
        if(Validator.isNotNull(license)&& !"Empty".equalsIgnoreCase(license)) {
            carNumber = dao.getCarNumberByPrec(license);
        }
        return carNumber;
    }

    @Override
    public List<String> getAllLicenseByPers(Integer personId, String license) {
        // Returns only the plate strings of the given person, joined through the parkPerson alias
        // "pp".
        Criteria criteria = createCriteria();
        criteria.setProjection(Projections.property("carNumber"));
        criteria.createAlias("parkPerson","pp");
        criteria.add(Restrictions.eq("pp.id",personId));
        if(Validator.isNotNull(license))
            criteria.add(Restrictions.ne("carNumber",license));
        return criteria.list();
    }

    @Override
    public List<?> getPinAndPlate() {
        Criteria criteria = createCriteria();
        criteria.createAlias("parkPerson", "parkPerson");
        criteria.createAlias("parkPerson.person", "person");
        // Each row is an Object[] pair of plate and person pin, in that order.
        criteria.setProjection(Projections.projectionList()
            .add(Projections.property("carNumber"))
            .add(Projections.property("person.pin")));
        return criteria.list();
    }

    @Override
    public String validCarPlate(String carNumber, String pin, String[] carNumberArray) {
        Criteria criteria = createCriteria();
        criteria.createAlias("parkPerson", "parkPerson");
        criteria.createAlias("parkPerson.person", "person") ;
        // Finds rows where this plate is already held under a different pin.
        criteria.add(Restrictions.ne("person.pin", pin));
        criteria.add(Restrictions.eq("carNumber", carNumber));
        String ret = "pass";
        // If Validator.isNotNull accepts the list of rows held under other pins, the answer is
        // "exist" and the limit is not checked.
        if(Validator.isNotNull(criteria.list())){
            ret = "exist";
        }else {
            // Counts every plate submitted for this pin.
            Integer existCount = carNumberArray.length;
            
            Criteria criteriaCount = createCriteria();
            criteriaCount.createAlias("parkPerson", "parkPerson");
            criteriaCount.createAlias("parkPerson.person", "person");
            criteriaCount.add(Restrictions.eq("person.pin", pin));
            List<String> carNumberList = Arrays.asList(carNumberArray);
            // Adds the plates of this pin that are not in carNumberArray.
            criteriaCount.add(Restrictions.not(Restrictions.in("carNumber", carNumberList)));
            criteriaCount.setProjection(Projections.rowCount());
            Integer count = Integer.valueOf(criteriaCount.uniqueResult().toString());
            // The limit is six: existCount 3 plus count 3 gives 6 and "pass", while 3 plus 4 gives
            // 7 and "max".
            if(existCount + count > 6){
                ret = "max";
            }
        }
        return ret;
    }

    @Override
    public String updateCarNumberSendToDev(String newCarNumber, String oldCarNumber) {
        StringBuffer result = new StringBuffer();
        // Runs only when the park.parkingLotModel property equals "one"; otherwise it returns an
        // empty string.
        if ("one".equals(PropertiesUtil.getValue("park.parkingLotModel"))) {
            ParkAuthorize parkAuthorize = parkAuthorizeBiz.getAuthorByCarNumber(oldCarNumber);
            if (Validator.isNotNull(parkAuthorize)) {
                // The same device list serves both the delete and the add step.
                List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, parkAuthorize.getId());
                //删除旧车牌权限
                List<ParkAuthorize> parkAuthorizeList = new ArrayList<>();
                parkAuthorizeList.add(parkAuthorize);
                StringBuffer addAuthorizeResult = new StringBuffer();
                for (ParkDevice parkDevice : parkDeviceList) {
                    // The old plate's authorization is removed before the new one is added, so a
                    // device never holds both plates for the same authorization. Failures here are
                    // reported with the park_device_deleteFail message.
                    if(parkAuthorizeBiz.delAuthorizeToDev(parkAuthorizeList, parkDevice.getIpAddress())<0){
                        addAuthorizeResult.append(parkDevice.getName()).append(",");
                    }
                }
                if(Validator.isNotNull(addAuthorizeResult.toString())){
                    addAuthorizeResult.append(ApplicationContextUtil.getValue("park_device_deleteFail"));
                    result.append(addAuthorizeResult.toString());
                }
                //新增当前车牌权限
                StringBuffer delAuthorizeResult = new StringBuffer();
                ParkAuthorize parkAuthorizeEx = new ParkAuthorize();
                // The new plate is set on a copy made with BeanMapper, and that copy is what gets
                // sent to the devices.
                BeanMapper.copy(parkAuthorize, parkAuthorizeEx);
                parkAuthorizeEx.getParkCarNumber().setCarNumber(newCarNumber);
                List<ParkAuthorize> parkAuthorizeListEx = new ArrayList<>();
                parkAuthorizeListEx.add(parkAuthorizeEx);
                for (ParkDevice parkDevice : parkDeviceList) {
                    // Add failures are reported with the park_device_syncAuthFail message and
                    // appended after any delete failures.
                    if(parkAuthorizeBiz.addAuthorizeToDev(parkAuthorizeListEx, parkDevice.getIpAddress())<0){
                        delAuthorizeResult.append(parkDevice.getName()).append(",");
                    }
                }
                if(Validator.isNotNull(delAuthorizeResult.toString())){
                    delAuthorizeResult.append(ApplicationContextUtil.getValue("park_device_syncAuthFail"));
                    result.append(delAuthorizeResult.toString());
                }
            } 
        }
        return result.toString();
    }
}
