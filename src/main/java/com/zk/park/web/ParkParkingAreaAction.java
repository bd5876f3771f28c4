/*
 * Handles parking areas, which may be big areas or small areas inside a big one. It loads an area
 * for editing and merges edits, attaching a parent area when one is given. Deletion is refused for
 * areas that still have entrances, child areas or spaces. Other requests return JSON or XML option
 * lists built from areas, their lot and their entrances, for trees, pickers and reports, and one
 * checks whether an area has enough unused spaces.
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
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.entity.ParkParkingSpace;
import com.zk.park.util.ParkConstUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * <b>车场车区信息表Action.</b>
 */
@Controller
@Scope("prototype")
public class ParkParkingAreaAction extends
		CrudAction<ParkParkingArea, IParkParkingAreaBiz> {
	@Autowired
	private IParkAuthorizeBiz parkAuthorizeBiz;
	@Autowired
	private IParkEntranceAreaBiz parkEntranceAreaBiz;
	@Autowired
	private IParkParkingLotBiz parkParkingLotBiz;
	@Autowired
	private IParkParkingSpaceBiz parkParkingSpaceBiz;
	/**
	 * When an id is given, puts the entity in the request together with its lot and parent area.
	 * Each is written as "id^name^," strings for the edit page's pickers. The edit page is
	 * returned even when no id is given.
	 */
	public String getById() {
		if (Validator.isNotNull(id)) {
			entity = biz.get(id);
			request.setAttribute("entity", entity);

			ParkParkingLot parkParkingLot = (ParkParkingLot) entity.getParkParkingLot();
			if (Validator.isNotNull(parkParkingLot)) {
				StringBuffer parkParkingLotData = new StringBuffer();
				parkParkingLotData.append(parkParkingLot.getId() + "^" + parkParkingLot.getName() + "^" + ",");
				request.setAttribute("parkParkingLotData", parkParkingLotData);
			}
			if(Validator.isNotNull(entity.getParkParkingArea())){
				request.setAttribute("parkParkingAreaData", entity.getParkParkingArea().getId()+ "^"+ entity.getParkParkingArea().getName() + "^" + ",");
			} 
			request.setAttribute("editPage", true);
		}
		return "editPage";
	}
	
	/**
	 * Loads the area for the space edit page; without an id, the page opens with no area
	 * attribute.
	 */
	public String getByIdForSpace() {
		if (Validator.isNotNull(id)) {
			ParkParkingArea parkParkingArea = biz.get(id);
			request.setAttribute("parkingAreas", parkParkingArea); 

		}
		return "editPageSpace";
	}

	@LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = "name") })
	public String del() {
		String msgEntrance = "";
		String notDel = "";
		String msgSmallArea = "";
		// Each area is checked in turn. Its name goes into the first matching bucket (entrances,
		// child areas, or a positive getParkingLot value), and it is deleted only if none applies,
		// so one request can delete some areas and refuse others.
		for (Integer id : idsArr) {

			entity = biz.get(id);

			if (Validator.isNotNull(entity.getParkEntranceAreaSet())) {
				
				msgEntrance += entity.getName() + "，";
			} else if(Validator.isNotNull(entity.getParkParkingAreaSet())){ 
			
				msgSmallArea += entity.getName() + "，";
			} else if(entity.getParkingLot() > 0){

								notDel += entity.getName() + "，";
			}else {

				biz.deleteById(id);

			}

		}
		if (Validator.isNotNull(msgEntrance)) {
			// Each bucket ends with a full-width comma, which substring removes before the
			// translated reason is added. The entrance message comes first, then the space
			// message, then the child-area message.
			msgStr += msgEntrance.substring(0, msgEntrance.length() - 1)
					+ "${park_parkingArea_NotDel!}" + "<br>";
		}
		if (Validator.isNotNull(notDel)) {
			msgStr += notDel.substring(0, notDel.length() - 1 )
					+ "${park_parkingArea_noDelForSpace!}" ;
		}
		if (Validator.isNotNull(msgSmallArea)) {
								msgStr += msgSmallArea.substring(0, msgSmallArea.length() - 1 )
					+ "${park_parkingArea_msgSmallArea!}" ;
		}

		writerRetResult(retStr, msgStr);

		return null;
	}

	@LogRequest(requestParams = "entity.name")
	public String edit() {

		String parkParkingAreaParent = request.getParameter("parkParkingAreaParent");
		// A parent id, when sent, makes the edited area a child of that area before the merge.
		if (Validator.isNotNull(parkParkingAreaParent)) {
																							ParkParkingArea parkParkingArea = biz.get(Integer
					.valueOf(parkParkingAreaParent));
									entity.setParkParkingArea(parkParkingArea);
		}
		
		biz.merge(entity);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String getParkingJson() {
		try {
			JSONArray parkingAreaJsonArray = new JSONArray();
			// Lists every area as a flat array of parkAreaId and parkAreaName pairs.
			List<ParkParkingArea> parkingAreaList = biz.getAll();
			for (ParkParkingArea ppa : parkingAreaList) {
				JSONObject parkingAreaJson = new JSONObject();
				parkingAreaJson.put("parkAreaId", ppa.getId());
				parkingAreaJson.put("parkAreaName", ppa.getName());
				parkingAreaJsonArray.put(parkingAreaJson);
			}
			printWriter(parkingAreaJsonArray);
			return null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a tree: a root with id 0, then lots, then areas, then entrances. Node ids are "lots",
	 * "area" or "ents" plus the name. With a space id or area id, only that area's lot is shown;
	 * otherwise all lots are shown.
	 */
	public String getAreaEntCountTreeJson() throws JSONException {
		List<ParkParkingLot> parkParkingLotList = new ArrayList<ParkParkingLot>();
				Set<ParkParkingArea> parkParkingAreaSet = new HashSet<ParkParkingArea>();
		String parkSpaceId = request.getParameter("parkSpaceId");		String parkingAreaId = request.getParameter("parkingAreaId");
		ParkParkingArea parkParkingArea = null;
		
				if (Validator.isNotNull(parkSpaceId) && !"undefined".equals(parkSpaceId)) {
					ParkParkingSpace parkParkingSpace = (ParkParkingSpace) parkParkingSpaceBiz.get(Integer.valueOf(parkSpaceId));			parkParkingArea = parkParkingSpace.getParkParkingArea();
		}
				// An area id given here wins over the area found from the space id, because it is
				// assigned second.
				if (Validator.isNotNull(parkingAreaId)) {			parkParkingArea = biz.get(Integer.valueOf(parkingAreaId));
		}
		if(null != parkParkingArea){						parkParkingLotList.add(parkParkingArea.getParkParkingLot());
		}else{			parkParkingLotList = parkParkingLotBiz.getAll();
		}
		if (Validator.isNotNull(parkParkingLotList)) {
			JSONObject jsonObj = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			for (ParkParkingLot ppl : parkParkingLotList) {

				JSONObject parkingLotJson = new JSONObject();
				parkingLotJson.put("id", "lots" + ppl.getName());
				parkingLotJson.put("text", ppl.getName());

				if (Validator.isNotNull(ppl.getParkParkingAreaSet())) {
					JSONArray parkingAreaArray = new JSONArray();
					
										// For a chosen small area, both its big parent and itself
										// are shown; a big area is shown alone. Without a chosen
										// area, each lot shows its own full area set.
										if(null != parkParkingArea){						if(ParkConstUtil.PARKAREA_SMALL.equals(parkParkingArea.getAreaType())){							ParkParkingArea parkParkingAreaBig = parkParkingArea.getParkParkingArea();
							parkParkingAreaSet.add(parkParkingAreaBig);
							parkParkingAreaSet.add(parkParkingArea);
						}else{
							parkParkingAreaSet.add(parkParkingArea);
						}						
						}else{
							parkParkingAreaSet = ppl.getParkParkingAreaSet();
						}					
					
					for (ParkParkingArea ppa : parkParkingAreaSet) {
						JSONObject parkingAreaJson = new JSONObject();
						parkingAreaJson.put("id", "area" + ppa.getName());
						parkingAreaJson.put("text", ppa.getName());
						parkingAreaJson.put("open", 1);
						parkingAreaArray.put(parkingAreaJson);

						// Entrances become a nested item array only when the area has any;
						// otherwise the area node has no item key.
						if (Validator
								.isNotNull(ppa.getParkEntranceAreaSet())) {

							JSONArray entranceArray = new JSONArray();

							Set<ParkEntranceArea> entranceAreaSet = ppa
									.getParkEntranceAreaSet();

							for (ParkEntranceArea entranceArea : entranceAreaSet) {
								JSONObject entranceJson = new JSONObject();
								entranceJson.put("id",
										"ents" + entranceArea.getName());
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
	
	
	// 根据车场ID查询其下车区，输出xml选项
		public void getParkingAreaZone() {
			String lotIdString = request.getParameter("lotId");

			if (Validator.isNotNull(lotIdString)) {
				List<ParkParkingArea> parkParkingAreaList = biz.findBy(
						"parkParkingLot.id", Integer.parseInt(lotIdString), "id", true);

				response.setContentType("text/xml;charset=utf-8");
				response.setHeader("Cache-Control", "no-cache");

				StringBuffer result = new StringBuffer();
				result.append("<complete>");
				for (ParkParkingArea ppa : parkParkingAreaList) {
					result.append("<option value=\"" + ppa.getId() + "\">"
							+ ppa.getName() + "</option>");
				}
				result.append("</complete>");
				this.getPrintWriter().write(result.toString());

			}

		}
		
		/**
		 * Returns [id, name] rows for a lot's areas. An empty array is written when no lot id is
		 * sent or the lot has no areas.
		 */
		public String getFieldJsonForReport() {
			String parkingLotId = request.getParameter("parkingLotId");		
			JSONArray jsonArray = new JSONArray();		
			if(Validator.isNotNull(parkingLotId)){
				List<ParkParkingArea> parkParkingAreaList = biz.findBy(
						"parkParkingLot.id", Integer.parseInt(parkingLotId));				
				if(Validator.isNotNull(parkParkingAreaList)){
					for(ParkParkingArea parkParkingArea : parkParkingAreaList){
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
		public String getFieldTreeJson() {
			String parkParkingLotId = request.getParameter("parkParkingLotId");
			// Only big areas of the lot are listed. The lot id must be numeric, or Integer.valueOf
			// throws.
			List<ParkParkingArea> parkParkingAreaList = biz.findBy(new String[]{"areaType", "parkParkingLot.id"}, 
					new Object[]{ParkConstUtil.PARKAREA_BIG, Integer.valueOf(parkParkingLotId)});
			
			
			if(Validator.isNotNull(parkParkingAreaList)){
				JSONObject fieldsJson = new JSONObject();
				try {
					JSONArray fieldJsonArray = new JSONArray();
					for(ParkParkingArea parkParkingArea : parkParkingAreaList){
						JSONObject fieldJson = new JSONObject();
						fieldJson.put("id", parkParkingArea.getId());
						fieldJson.put("text", parkParkingArea.getName());
						fieldJson.put("open", 1);
						fieldJsonArray.put(fieldJson);
					}
					fieldsJson.put("id", 0);
					fieldsJson.put("item", fieldJsonArray);
				} catch (JSONException e) {
					logger.error("JSONException", e);
				}
				printWriter(fieldsJson);
			}
			
			return null;
		}
		
	
	/**
	 * Writes every area as XML option elements, sorted on id, with no lot filter.
	 */
	public void getParkingArea() {
		List<ParkParkingArea> parkParkingAreaList = biz.getAll("id", true);
		response.setContentType("text/xml;charset=utf-8");
		response.setHeader("Cache-Control", "no-cache");

		StringBuffer result = new StringBuffer();
		result.append("<complete>");
		for (ParkParkingArea parkParkingArea : parkParkingAreaList) {
			result.append("<option value=\"" + parkParkingArea.getId() + "\">"
					+ parkParkingArea.getName() + "</option>");
		}
		result.append("</complete>");
		this.getPrintWriter().write(result.toString());
	}
	
	/**
	 * Writes false when the area has fewer unused spaces than sizeTotal; e.g. 5 unused spaces
	 * against a sizeTotal of 8 gives false. Writes true otherwise, or when no area id is sent.
	 * sizeTotal must be numeric whenever an area id is given.
	 */
	public void judgeSpaseSize(){
		
		boolean flag = true;
		String parkingAreaId = request.getParameter("parkingAreaId");
		String sizeTotal = request.getParameter("sizeTotal");
		
		if (Validator.isNotNull(parkingAreaId)) { 
			 int count = parkParkingSpaceBiz.getCountByAreaIdAndStatus(Integer.valueOf(parkingAreaId), ParkConstUtil.PARKINGSPACE_UNUSED);
			 if(count <  Integer.valueOf(sizeTotal)){
			      flag = false;
			 }
		}
		printWriter(flag);
	}

}
