/*
 * Serves the parking-space screens: a filtered list for picker dialogs, batch creation and
 * deletion of spaces in a parking area, an id list of spaces to exclude on the authorization page,
 * and a random free space as JSON. Each request builds a fresh instance, so the request, pager,
 * ids and result fields set by the inherited CrudAction belong to that one call. Query conditions
 * are added to the pager before super.getAll() runs the query.
 */
package com.zk.park.web;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.RequiresShiro;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkParkingSpaceBiz;
import com.zk.park.entity.ParkParkingSpace;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 车位信息Action层
 */
@Controller
@Scope("prototype")
public class ParkParkingSpaceAction extends CrudAction<ParkParkingSpace, IParkParkingSpaceBiz>
{
    /**
     * Injected but not read by any method here.
     */
    @Autowired
    private IParkParkingAreaBiz parkParkingAreaBiz;
    
    /**
     * 经营授权
     */
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    /**
     * 重写父类方法
     */
    @Override
    public String getAll()
    {
        // filterIds may carry an area id between '@' and '#', e.g. "3,5@12#7" splits into area 12
        // and ids "3,5,7".
        String filterIds = request.getParameter("filterIds");
        if(Validator.isNotNull(filterIds) && filterIds.indexOf("@") != -1 && filterIds.indexOf("#") != -1)
        {
            int beginIndex = filterIds.indexOf("@");
            int endIndex = filterIds.indexOf("#");
            String parkParkingAreaId = filterIds.substring(beginIndex + 1, endIndex);
            // Drops the "@…#" segment, keeping the text before '@' and after '#', joined by a comma
            // when both sides hold ids.
            String beforeIds = filterIds.substring(0, beginIndex);
            String afterIds = filterIds.substring(endIndex + 1, filterIds.length());
            boolean needComma = beforeIds.length() > 0 && afterIds.length() > 0
                && !beforeIds.endsWith(",") && !afterIds.startsWith(",");
            filterIds = beforeIds + (needComma ? "," : "") + afterIds;
            if (!"undefined".equals(parkParkingAreaId) && Validator.isNotNull(parkParkingAreaId))
            {
            	// Integer.valueOf throws NumberFormatException if the text between the markers is
            	// not numeric.
            	pager.putConnectHql(" and e.parkParkingArea.id = " + Integer.valueOf(parkParkingAreaId));
            }
        }
        if (filterIds != null)
        {
            // 只保留id列表中的数字、逗号和负号，防止HQL注入
            filterIds = filterIds.replaceAll("[^0-9,\\-]", "");
        }
        // The exclusion clause is added only when ids remain after the filter.
        if (filterIds != null && filterIds.length() > 0)
        {
            pager.putConnectHql(" and e.id not in(" + filterIds + ")");
        }
        pager.setOrderBy("spaceName asc");
        return super.getAll();
    }

    public String edit()
    {
        String parkingAreaId = request.getParameter("parkingAreaId");
        String parkingSpacePrefix = request.getParameter("parkingSpacePrefix");
        String parkingSpaceStart = request.getParameter("parkingSpaceStart");
        String parkingSpaceTotal = request.getParameter("parkingSpaceTotal");
        // Arguments are passed as raw strings; parsing, range checks and naming of the new spaces
        // happen in the biz layer.
        biz.edit(parkingAreaId, parkingSpacePrefix, parkingSpaceStart, parkingSpaceTotal);
        writerRetResult(retStr, msgStr);
        return null;
    }

    @LogDB(items = { @LogDBItem(entityClass = "{entityClass}", entityFields = "spaceName")})
    @RequiresShiro
    public String del()
    {
        String parkingAreaId = request.getParameter("parkingAreaId");
        // idsArr is filled by the parent from the request ids; the area id goes along so the biz
        // can act within that area.
        biz.delByIds(idsArr, parkingAreaId);
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String filterParkingSpace()
    {
        List<?> filterSpaceIds = biz.filterSpaceIds();
        if (filterSpaceIds.size() > 0)
        {
            // Non-empty results become one string for the page; an empty list stores -1.
            request.setAttribute("filterSpaceIds", ConverterUtil.collConvertStr(filterSpaceIds));
        }
        else
        {
            request.setAttribute("filterSpaceIds", -1);
        }
        return "opParkAuthorizeAddSpace";
    }

    public void getRandomSpace()
    {
        String filterParkIds = request.getParameter("filterParkIds");
        String parkingAreaId = request.getParameter("parkingAreaId");
        ParkParkingSpace parkParkingSpace = biz.getRandomSpace(filterParkIds, parkingAreaId);
        JSONObject retJson = new JSONObject();
        // With no space found the response still carries an empty JSON object.
        if (Validator.isNotNull(parkParkingSpace))
        {
            JSONObjectUtil.setToJson(retJson, "id", parkParkingSpace.getId());
            JSONObjectUtil.setToJson(retJson, "spaceName", parkParkingSpace.getSpaceName());
        }
        writerRetData(retStr, msgStr, retJson);
    }
}
