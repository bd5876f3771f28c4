/*
 * Web controller for parking areas. It loads an area for the edit page with its parent lot and
 * parent area preselected, deletes only areas that hold no entrance areas or sub-areas, and saves
 * edits after resolving the parent area from a separate request parameter. It also writes area
 * data as JSON or XML for selectors, reports and a lot/area/entrance tree. Prototype scope gives
 * each request its own instance, so the inherited id, idsArr, entity, retStr and msgStr fields
 * carry only that request's state into the handler.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class ParkParkingAreaExAction extends CrudAction<ParkParkingArea, IParkParkingAreaBiz> {

    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    @Autowired
    private IParkEntranceAreaBiz parkEntranceAreaBiz;

    @Autowired
    private IParkParkingLotBiz parkParkingLotBiz;

    @Override
    public String getById() {
        // Without an id nothing is loaded and the editPage flag is not set, so the same view opens
        // empty.
        if (Validator.isNotNull(id)) {
            entity = biz.get(id);
            request.setAttribute("entity", entity);

            ParkParkingLot parkParkingLot = ((ParkParkingArea) entity).getParkParkingLot();
            if (Validator.isNotNull(parkParkingLot)) {
                // Encoded as "id^name^,", so lot 3 named North gives "3^North^,"; the parent-area
                // attribute below uses the same shape so the page can prefill both pickers alike.
                StringBuffer parkParkingLotData = new StringBuffer();
                //组合停车场数据，带出赋值
                parkParkingLotData.append(parkParkingLot.getId())
                        .append("^")
                        .append(parkParkingLot.getName())
                        .append("^")
                        .append(",");

                request.setAttribute("parkParkingLotData", parkParkingLotData);
            }
            // The parent area is optional; a top-level area sets no parkParkingAreaData attribute.
            if(Validator.isNotNull(((ParkParkingArea)entity).getParkParkingArea())){
                request.setAttribute("parkParkingAreaData",
                        ((ParkParkingArea)entity).getParkParkingArea().getId()
                        +"^"+((ParkParkingArea)entity).getParkParkingArea().getName()+"^"+",");
            }

            request.setAttribute("editPage", true);
        }
        return "editPage";
    }

    @Override
    @LogDB(items = @LogDBItem(entityClass = "{entityClass}", entityFields = "name"))
    public String del() {
        // Names of areas that cannot be deleted are collected here, each followed by a full-width
        // comma, one string per reason.
        String msgEntrance = "";
        String msgSmallArea = "";
        for (Integer id : idsArr) {
            entity = biz.get(id);
            // The entrance check runs first, so an area with both entrance areas and sub-areas is
            // listed only under the entrance message. An area is deleted only when neither check
            // passes, and the remaining ids are still processed after a blocked one.
            if (Validator.isNotNull(((ParkParkingArea) entity).getParkEntranceAreaSet())) {
                msgEntrance += ((ParkParkingArea) entity).getName() + "，";
            } else if (Validator.isNotNull(((ParkParkingArea) entity).getParkParkingAreaSet())) {
                msgSmallArea += ((ParkParkingArea) entity).getName() + "，";
            } else {
                biz.deleteById(id);
            }
        }
        if (Validator.isNotNull(msgEntrance)) {
            // The substring drops the last full-width comma, so "A，B，" becomes "A，B" before the
            // message key is appended to the inherited msgStr.
            msgStr += msgEntrance.substring(0, msgEntrance.length() - 1) + "${park_parkingArea_NotDel!}<br>";
        }
        if (Validator.isNotNull(msgSmallArea)) {
            msgStr += msgSmallArea.substring(0, msgSmallArea.length() - 1) + "${park_parkingArea_msgSmallArea!}";
        }
        // The result is written straight to the response here, so null is returned instead of a
        // view name.
        writerRetResult(retStr, msgStr);

        return null;
    }

    @Override
    @LogRequest(requestParams = "entity.name")
    public String edit() {
        // The parent area comes from its own parameter; when it is absent the entity keeps
        // whatever parent it was bound with.
        String parkParkingAreaParent = request.getParameter("parkParkingAreaParent");
        if (Validator.isNotNull(parkParkingAreaParent)) {
            // A non-numeric value makes Integer.valueOf throw NumberFormatException before
            // anything is merged.
            ParkParkingArea parkParkingArea = biz.get(Integer.valueOf(parkParkingAreaParent));
            ((ParkParkingArea) entity).setParkParkingArea(parkParkingArea);
        }

        biz.merge(entity);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 获取所有停车区json
     *
     * @return
     */
    public String getParkingJson() {
        try {
            JSONArray parkingAreaJsonArray = new JSONArray();
            // A flat list of every area across all lots, each as {parkAreaId, parkAreaName}. Any
            // failure is rethrown as a RuntimeException.
            List<ParkParkingArea> parkingAreaList = biz.getAll();
            for (ParkParkingArea ppa : parkingAreaList) {
                JSONObject parkingAreaJson = new JSONObject();
                parkingAreaJson.put("parkAreaId", ppa.getId());
                parkingAreaJson.put("parkAreaName", ppa.getName());
                parkingAreaJsonArray.put(parkingAreaJson);
            }
            printWriter(parkingAreaJsonArray);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return null;
    }

    /**
     * 获取所有停车场、停车区、入口区的json2树结构
     * lots:停车场
     * area:停车区
     * ents:入口区
     *
     * @return
     * @throws JSONException
     */
    public String getAreaEntCountTreeJson() throws JSONException {
        // Builds {id:0, item:[...]} with lots at the top, their areas under item, and each area's
        // entrance areas under item again. Node ids are prefix plus name, not database id: a lot
        // named P1 gets "lotsP1".
        List<ParkParkingLot> parkParkingLotList = parkParkingLotBiz.getAll();
        // When there are no lots, nothing is written to the response at all.
        if (Validator.isNotNull(parkParkingLotList)) {
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (ParkParkingLot ppl : parkParkingLotList) {
                JSONObject parkingLotJson = new JSONObject();
                parkingLotJson.put("id", "lots" + ppl.getName());
                parkingLotJson.put("text", ppl.getName());
                if (Validator.isNotNull(ppl.getParkParkingAreaSet())) {
                    JSONArray parkingAreaArray = new JSONArray();
                    JSONObject parkingAreaJson = null;
                    Set<ParkParkingArea> parkParkingAreaSet = ppl.getParkParkingAreaSet();
                    for (ParkParkingArea ppa : parkParkingAreaSet) {
                        parkingAreaJson = new JSONObject();
                        parkingAreaJson.put("id", "area" + ppa.getName());
                        parkingAreaJson.put("text", ppa.getName());
                        // Only area nodes carry open=1; lot and entrance nodes do not.
                        parkingAreaJson.put("open", 1);
                        parkingAreaArray.put(parkingAreaJson);
                        // The item key is added only when entrance areas exist, so an area without
                        // them stays a leaf.
                        if (Validator.isNotNull(ppa.getParkEntranceAreaSet())) {
                            JSONArray entranceArray = new JSONArray();
                            Set<ParkEntranceArea> entranceAreaSet = ppa.getParkEntranceAreaSet();
                            for (ParkEntranceArea entranceArea : entranceAreaSet) {
                                JSONObject entranceJson = new JSONObject();
                                entranceJson.put("id", "ents" + entranceArea.getName());
                                entranceJson.put("text", entranceArea.getName());
                                entranceArray.put(entranceJson);
                            }
                            parkingAreaJson.put("item", entranceArray);
                        }
                    }
                    parkingLotJson.put("item", parkingAreaArray);
                }
                jsonArray.put(parkingLotJson);
            }
            jsonObj.put("id", 0);
            jsonObj.put("item", jsonArray);
            printWriter(jsonObj);

        }
        return null;
    }

    /**
     * 根据停车场ID获取停车区下拉选项xml
     */
    public void getParkingAreaZone() {
        // Nothing is written when lotId is missing. A non-numeric lotId makes Integer.parseInt
        // throw.
        String lotIdString = request.getParameter("lotId");
        List<ParkParkingArea> parkParkingAreaList = null;
        if (Validator.isNotNull(lotIdString)) {
            parkParkingAreaList = biz.findBy("parkParkingLot.id",
                        Integer.parseInt(lotIdString), "id", true);

            response.setContentType("text/xml;charset=utf-8");
            response.setHeader("Cache-Control", "no-cache");
            StringBuffer result = new StringBuffer();

            // Output is <complete> wrapping one <option value="id">name</option> per area. Names
            // are XML-escaped, and ids are numbers.
            result.append("<complete>");
            for (ParkParkingArea ppa : parkParkingAreaList) {
                result.append("<option value=\"" + ppa.getId() + "\">" + StringEscapeUtils.escapeXml(ppa.getName()) + "</option>");
            }
            result.append("</complete>");
            getPrintWriter().write(result.toString());
        }
    }


    /**
     * Always writes an array of [id, name] rows, such as [[5,"A"],[6,"B"]]. It is empty when
     * parkingLotId is missing or the lot has no areas.
     */
    public String getFieldJsonForReport() {
        String parkingLotId = request.getParameter("parkingLotId");
        JSONArray jsonArray = new JSONArray();
        if (Validator.isNotNull(parkingLotId)) {
            List<ParkParkingArea> parkParkingAreaList = biz
                    .findBy("parkParkingLot.id", Integer.parseInt(parkingLotId));
            if (Validator.isNotNull(parkParkingAreaList)) {
                for (ParkParkingArea parkParkingArea : parkParkingAreaList) {
                    JSONArray rowArray = new JSONArray();
                    rowArray.put(parkParkingArea.getId());
                    rowArray.put(parkParkingArea.getName());
                    jsonArray.put(rowArray);
                }
            }
        }
        printWriter(jsonArray);
        return null;
    }
}
