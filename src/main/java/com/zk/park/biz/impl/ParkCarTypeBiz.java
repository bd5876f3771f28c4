/*
 * Serves car type data in three forms: entity lists from the DAO, id and name pairs built into
 * JSON arrays, and single types read from the Redis cache. setTypeToRedis writes a type's id, name
 * and code as JSON under a key built from its code. getCarTypeIdByCode and getCarTypeByDevEvent
 * read types back through ParkCommonUtil.getRedisToObject. Temporary car types are scoped to the
 * parking lot that the caller's pavilion IP address belongs to.
 */
package com.zk.park.biz.impl;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.dao.IParkCarTypeDao;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkRedisUtil;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
*
* @Description: 车类型Biz
*/
@Service
public class ParkCarTypeBiz extends BaseBiz<ParkCarType, IParkCarTypeDao> implements IParkCarTypeBiz {
    @Autowired
    private IParkPavilioBiz parkPavilioBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    
    @Override
    public List<ParkCarType> getCarTypeAuthorizeSearch() {
        return dao.getCarTypeAuthorizeSearch();
    }

    @Override
    public int getCarTypeIdByCode(String carTypeCode) {
        // Returns 0 when the cache has no type for this code.
        ParkCarType carType = (ParkCarType) ParkCommonUtil.getRedisToObject(carTypeCode, ParkCarType.class);
        if(Validator.isNotNull(carType))
        return carType.getId();      
        return 0;
    }

    @Override
    public JSONArray getFieldJson() {
        JSONArray fieldJsonArray = new JSONArray();
        // Yields a JSON array of parkCarTypeId and parkCarTypeName pairs in getAll's id order, and
        // an empty array when there are no types.
        List<ParkCarType> carTypeList = this.getAll("id", true);
        if(Validator.isNotNull(carTypeList)){
            for (ParkCarType pct : carTypeList) {
                JSONObject fieldJson = new JSONObject();
                JSONObjectUtil.setToJson(fieldJson, "parkCarTypeId", pct.getId());
                JSONObjectUtil.setToJson(fieldJson, "parkCarTypeName", pct.getName());
                fieldJsonArray.put(fieldJson);
            }
        }
        return fieldJsonArray;
    }

    @Override
    public List<ParkCarType> getTempCarType(String clientIp) {
        // Uses the first pavilion whose ipAddress matches and walks from its entrance area up to
        // the parking lot id, so the caller's IP must match at least one pavilion.
        Integer parkLotId = ((ParkPavilio) parkPavilioBiz.findBy("ipAddress", clientIp).get(0)).getParkEntranceArea().getParkParkingArea().getParkParkingLot().getId();
        return dao.getTempCarType(parkLotId);
    }

    @Override
    public JSONObject getTempCarJson(String clientIp) {
        JSONObject fieldsJson = new JSONObject();
        List<ParkCarType> carTypeList = getTempCarType(clientIp);
        if(Validator.isNotNull(carTypeList)){
            JSONArray fieldJsonArray = new JSONArray();
            for (Object obj : carTypeList) {
                // Each element of the DAO result is handled as an Object[] row whose first column
                // is the car type.
                Object[] objAry = (Object[])obj;
                ParkCarType pct = (ParkCarType) objAry[0];
                JSONObject fieldJson = new JSONObject();
                JSONObjectUtil.setToJson(fieldJson, "id", pct.getId());
                JSONObjectUtil.setToJson(fieldJson, "text", pct.getName());
                JSONObjectUtil.setToJson(fieldJson, "code", pct.getCode());
                // Every entry is marked open with 1.
                JSONObjectUtil.setToJson(fieldJson, "open", 1);
                fieldJsonArray.put(fieldJson);
            }
            // The wrapper is {"id":0,"item":[...]} when types exist, and an empty object when none
            // do.
            JSONObjectUtil.setToJson(fieldsJson, "id", 0);
            JSONObjectUtil.setToJson(fieldsJson, "item", fieldJsonArray);
        }
        return fieldsJson;
    }

    @Override
    public ParkCarType getCarTypeByDevEvent(String devEvent, String license) {
        // The cached type under "tempA" is the default.
        ParkCarType parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("tempA", ParkCarType.class);
        String fixEvnet = "109,111";
        // When devEvent equals one of the comma-separated codes in "109,111", the cached type under
        // "monthA" replaces the default.
        if(Arrays.asList(fixEvnet.split(",")).contains(devEvent)){
            parkCarType = (ParkCarType) ParkCommonUtil.getRedisToObject("monthA", ParkCarType.class);
        }
        return parkCarType;
    }

    @Override
    public void setTypeToRedis(ParkCarType entity) {
        JSONObject carTypeJson = new JSONObject();
        JSONObjectUtil.setToJson(carTypeJson, "id", entity.getId());
        JSONObjectUtil.setToJson(carTypeJson, "name", entity.getName());
        JSONObjectUtil.setToJson(carTypeJson, "code", entity.getCode());
        // The key is "PARK_CARTYPE_CODE_" plus the code, so saving a type with an existing code
        // overwrites the cached entry.
        ParkRedisUtil.setJson("PARK_CARTYPE_CODE_"+entity.getCode(), carTypeJson);
    }
}
