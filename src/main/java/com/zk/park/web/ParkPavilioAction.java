/*
 * Handles channel (pavilio) records: edit and delete, lookups that feed dropdowns and trees, and
 * small checks answered with JSON, a boolean or XML options. Writes are delegated to
 * IParkPavilioBiz; a channel with linked ParkChannel entries is kept out of deletion. Several
 * checks read channel states and compare them with ParkConstUtil.CHANNEL_STATE_CENT_PAY to tell
 * centre-pay channels from normal ones. avoptionUse picks its data source from the
 * park.runningMode property.
 */
package com.zk.park.web;

import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkEntranceAreaBiz;
import com.zk.park.biz.IParkParkingAreaBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkVidChannelBiz;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkVidChannel;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.util.ParkGetLocalIpAddrUtil;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 通道信息Action层
 */
@Controller
@Scope("prototype")
public class ParkPavilioAction extends CrudAction<ParkPavilio, IParkPavilioBiz>
{
    
    /**
     * Injected but not read by any method here.
     */
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;
    
    @Autowired
    private IParkParkingAreaBiz parkParkingAreaBiz;
    
    @Autowired
    private IParkEntranceAreaBiz ParkEntranceAreaBiz;
    
    @Autowired
    private IParkVidChannelBiz parkVidChannelBiz;
	
    public String getById()
    {
        // With an id the page opens in edit mode showing the stored IP; without one it shows the
        // client's IP for a new record.
        if (Validator.isNotNull(id))
        {
            ParkPavilio parkPavilio = biz.get(id);
            request.setAttribute("tempParkPavilio", parkPavilio);
            request.setAttribute("tempLocalHost", parkPavilio.getIpAddress());
            request.setAttribute("editPage", true);
        }
        else
        {
            request.setAttribute("tempLocalHost", ParkGetLocalIpAddrUtil.getClientIpAddr(request));
        }
        return "editPage";
    }

    @LogRequest(requestParams = "entity.name")
    public String edit()
    {
    	String applyTo = request.getParameter("applyTo");
    	// A non-empty result from the biz is a prefix for the sync-failure message; an empty one
    	// leaves msgStr unchanged.
    	String result = biz.edit((ParkPavilio) entity, applyTo);
    	if(Validator.isNotNull(result))
    	{
    		msgStr = result + ApplicationContextUtil.getValue("park_device_syncParamsFail");
    	}
        writerRetResult(retStr, msgStr);
        return null;
    }

    @LogDB(items = { @LogDBItem(idsNameInReq = "ids", entityClass = "{entityClass}", entityFields = "name")})
    public String del()
    {
    	String msgChannel = "";
    	// Each id is loaded on its own; channels that have linked ParkChannel entries are
    	// collected by name instead of being deleted.
    	for(Integer id:idsArr)
    	{
    		entity = biz.get(id);
    		if(Validator.isNotNull(((ParkPavilio)entity).getParkChannel()))
    		{
    			// Names are joined with a full-width comma, e.g. "East，West，", and the trailing
    			// comma is cut later.
    			msgChannel = msgChannel + ((ParkPavilio)entity).getName() + "，";
    		}
    		else
    		{
    			biz.deleteById(id);
    		}
    	}
    	if(Validator.isNotNull(msgChannel))
    	{
    		// With "East，West，" this yields "East，West" followed by the message key placeholder
    		// and a line break.
    		msgStr = msgStr + msgChannel.substring(0, msgChannel.length() - 1) + "${park_pavilio_isChannelNotDel!}<br>";
    	}
    	writerRetResult(retStr, msgStr);
        return null;
    }
    
    /**
     * 根据入口区域id显示车场和区域名称
     */
    public void showParkingInfo()
    {
        String parkEntranceAreaId = request.getParameter("parkEntranceAreaId");
        String parkEntranceAreaOldId = request.getParameter("parkEntranceAreaOldId");
        if (Validator.isNotNull(parkEntranceAreaId))
        {
            // parseInt throws on a non-numeric id; the entrance area must have a parking area and
            // lot, or the reads below fail.
            ParkEntranceArea parkEntranceArea = (ParkEntranceArea)ParkEntranceAreaBiz.get(Integer.parseInt(parkEntranceAreaId));
            JSONObject jsonObject = new JSONObject();
            JSONObjectUtil.setToJson(jsonObject, "allowChg", true);
            // Only a change to a different entrance area is checked; allowChg turns false when the
            // new area type differs from the old one.
            if (Validator.isNotNull(parkEntranceAreaOldId) && !parkEntranceAreaId.equals(parkEntranceAreaOldId))
            {
                // 查询小区或大区
                List<ParkParkingArea> parkParkingAreaOldList = parkParkingAreaBiz.getAreaByEntranceId(Integer.valueOf(parkEntranceAreaOldId));
                // Only the first area returned for the old entrance is compared.
                if (!parkEntranceArea.getParkParkingArea().getAreaType().equals(parkParkingAreaOldList.get(0).getAreaType()))
                {
                    JSONObjectUtil.setToJson(jsonObject, "allowChg", false);
                }
            }
            JSONObjectUtil.setToJson(jsonObject, "ParkingLotName", parkEntranceArea.getParkParkingArea().getParkParkingLot().getName());
            JSONObjectUtil.setToJson(jsonObject, "ParkingAreaName", parkEntranceArea.getParkParkingArea().getName());
            printWriter(jsonObject);
        }
    }
    
    public String isExist()
    {
        // The biz answer is inverted before being written, so true is sent when the biz reports no
        // match.
        isExist = !biz.isExist(entity);
        writerRetResult(isExist);
        return null;
    }
    
    /**
     * 获取所有通道json数据
     */
    public String getAllParkPavilioNameJsonData()
    {
        // 获取通道状态参数
        String channelState = request.getParameter("channelState");
        try
        {
        	// All channels are loaded ordered by id ascending and filtered in memory.
        	List<ParkPavilio> parkPavilioList = biz.getAll("id", true);
            JSONArray jsonArray = new JSONArray();
            for (ParkPavilio parkPavilio : parkPavilioList)
            {
                // A blank channelState skips both filters, so every channel is listed.
                boolean filter = false;
                // 获取中心收费时的通道json
                if (!StringUtils.isBlank(channelState) && channelState.equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY.toString()))
                {
                    Set<ParkChannel> set = parkPavilio.getParkChannel();
                    for(ParkChannel parkChannel : set)
                    {
                        // 过滤状态为非中心收费的通道
                        if (!parkChannel.getState().toString().equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY.toString()))
                        {
                            filter = true;
                            break;
                        }
                    }
                }
                // 非中心收费时的通道json
                if (!StringUtils.isBlank(channelState) && !channelState.equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY.toString()))
                {
                    Set<ParkChannel> set = parkPavilio.getParkChannel();
                    for( ParkChannel parkChannel : set)
                    {
                        // 过滤状态为中心收费的通道
                        if (parkChannel.getState().toString().equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY.toString()))
                        {
                            filter = true;
                            break;
                        }
                    }
                }
                // A channel is dropped if any one of its channels breaks the rule; a channel with
                // no linked channels always passes.
                if (filter)
                {
                    continue;
                }
                // Each kept channel becomes {parkPavilioId, parkPavilioName} in the array.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("parkPavilioId", parkPavilio.getId());
                jsonObject.put("parkPavilioName", parkPavilio.getName());
                jsonArray.put(jsonObject);
            }
            printWriter(jsonArray);
        }
        catch (JSONException e)
        {
            logger.error("JSONException", e);
        }
        return null;
    }

    /**
     * <p>
     * Description:获取某一通道的属性
     * </p>
     */
    public String getPavilioState()
    {
        // 获取通道id
        String parkPavilioId = request.getParameter("parkPavilioId");
        JSONObject jsonObject = new JSONObject();
        try
        {
            if (StringUtils.isBlank(parkPavilioId))
            {
                jsonObject.put("pavilioState", "blank");
                printWriter(jsonObject);
                return null;
            }
            Integer id = Integer.parseInt(parkPavilioId);
            ParkPavilio parkPavilio = biz.get(id);
            Set<ParkChannel> set = parkPavilio.getParkChannel();
            // Only the first element of the set decides the answer, since both branches return.
            for(ParkChannel parkChannel : set)
            {
                // 判断通道是否分配，并且为中心收费
                if (!parkChannel.getState().toString().equals(ParkConstUtil.CHANNEL_STATE_CENT_PAY.toString()))
                {
                    jsonObject.put("pavilioState", "normal");
                    printWriter(jsonObject);
                    return null;   
                }
                else
                {
                    jsonObject.put("pavilioState", "center");
                    printWriter(jsonObject);
                    return null;
                }
            }
            // Reached only when the channel has no linked channels.
            jsonObject.put("pavilioState", "blank");
            printWriter(jsonObject);
        }
        catch (JSONException e)
        {
            logger.error("JSONException", e);
        }
        return null;
    }

    /**
     * <p>
     * Description:放开出入口，先判断原配置是否开出进入口
     * </p>
     */
    public void isOnechannelFlag()
    {
        // 通道id
        Integer id = Integer.parseInt(request.getParameter("id"));
        // 根据通道id查询是否为双向道通道
        List<ParkPavilio> ParkPavilio = biz.getByIdAndWidechannel(id, ParkConstUtil.WIDECHANNELFLAG_FALSE);
        // Writes true when Validator.isNotNull accepts the list; otherwise nothing is written.
        if(Validator.isNotNull(ParkPavilio)){
        	printWriter(true);
        }
    }
    /**
     * 修改AV选项，判断原配置是否开出进入口
     */
    @SuppressWarnings("unchecked")
	public void avoptionUse()
    {
    	String avoption = request.getParameter("AvoptionValue");
    	// 通道id
        Integer parkPavilioId = Integer.parseInt(request.getParameter("parkPavilioId")) ;
        boolean isUsed = false;
        // In accReader mode the check looks at video channels; otherwise it looks at channels with
        // the given AV option.
        if ("accReader".equals(PropertiesUtil.getValue("park.runningMode")))
        {
        	List<ParkVidChannel> parkVidChannels = parkVidChannelBiz.getVidChannelByUsed(parkPavilioId, avoption);
        	if(Validator.isNotNull(parkVidChannels))
        	{
        		isUsed = true;
            }
        }
        else
        {
        	List<ParkPavilio> parkPavilios = biz.getPavilioByIdAndAvoption(parkPavilioId, avoption);
            if(Validator.isNotNull(parkPavilios))
            {
            	isUsed = true;
            }
        }
        printWriter(isUsed);
    }
    /**
     * 修改启用视频抓拍选项，判断原配置车牌识别是否依赖视频抓拍
     */
    public void getRvoptionUse()
    {
    	// Writes 1 without reading any request parameter.
    	printWriter(1);
    }
    /**
     * <p>
     * Description: 获取下拉树json字符串
     * </p>
     */
    @SuppressWarnings("unchecked")
    public String getFieldTreeJson()
    {
        // Builds {id:0, item:[{id, text, open:1}, …]} with one node per channel ordered by id.
        List<ParkPavilio> parkPavilioList = biz.getAll("id", true);
        if(Validator.isNotNull(parkPavilioList))
        {
            JSONObject fieldsJson = new JSONObject();
            try
            {
                JSONArray fieldJsonArray = new JSONArray();
                for(ParkPavilio pp : parkPavilioList)
                {
                    JSONObject fieldJson = new JSONObject();
                    fieldJson.put("id", pp.getId());
                    fieldJson.put("text", pp.getName());
                    fieldJson.put("open", 1);
                    fieldJsonArray.put(fieldJson);
                }
                fieldsJson.put("id", 0);
                fieldsJson.put("item", fieldJsonArray);
            }
            catch (JSONException e)
            {
                logger.error("JSONException", e);
            }
            // Written even after a JSONException, possibly with only part of the tree.
            printWriter(fieldsJson);
        }
        return null;
    }
    
    /**
     * <p>
     * Description:获取下拉某一级车场变化得到的级联列表
     * </p>
     */
    @SuppressWarnings("unchecked")
    public void getParkPavilioZone()
    {
    	String areaIdString = request.getParameter("areaId");
    	if(Validator.isNotNull(areaIdString))
    	{
	        // Channels whose entrance area lies in the given parking area, ordered by id; a
	        // missing areaId gives no output.
	        List<ParkPavilio> parkPavilioList = biz.findBy("parkEntranceArea.parkParkingArea.id", Integer.parseInt(areaIdString), "id", true);
	        response.setContentType("text/xml;charset=utf-8");
	        response.setHeader("Cache-Control", "no-cache");
	        StringBuffer result = new StringBuffer();
	        result.append("<complete>");
	        for (ParkPavilio pp: parkPavilioList) {
	        	// Names are XML-escaped; ids are numbers and are written as they are.
	        	result.append("<option value=\"" + pp.getId() + "\">" + StringEscapeUtils.escapeXml(pp.getName()) + "</option>");
	      	}
	        result.append("</complete>");
	        getPrintWriter().write(result.toString());
    	}
    }
    
    /**
     * 判断此副通道所在入口是不是属于大区
     */
    public void isBigArea(){
    	boolean isBigArea = false;
    	// parseInt throws on a missing or non-numeric id, and the channel must have an entrance
    	// area and parking area.
    	Integer parkPavilioId = Integer.parseInt(request.getParameter("parkPavilioId")) ;
    	ParkPavilio parkPavilio = this.biz.get(parkPavilioId);
    	if(parkPavilio.getParkEntranceArea().getParkParkingArea().getAreaType().equals(ParkConstUtil.PARKAREA_BIG)){
    		isBigArea = true;
    	}
        printWriter(isBigArea);
    }
}
