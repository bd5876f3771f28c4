/*
 * Stores the parking-lot settings, which live in properties read and written through
 * PropertiesUtil rather than in entities. getParam copies each park.* value into a request
 * attribute for the settings page. edit checks licence-dependent changes and writes the submitted
 * values, sets the scroll direction on two-colour LED devices, and switches the weChatPay mode
 * according to onlineFlag. It then pushes the parameters to offline devices. Each setProperty
 * takes effect at once, so an early return in edit keeps every value written before it.
 * getDiskInfo and createQRCode are small lookup endpoints.
 */
package com.zk.park.web;

import com.zk.common.aop.annotation.LogProp;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.guard.license.util.LicFileHelper;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.BaseAction;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.dev.Park485Protocol;
import com.zk.park.entity.ParkDevice;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
@SuppressWarnings("all")
public class ParkParkingLotSetAction extends BaseAction {
    /**
     * Fetched from the application context when the instance is built, and used only to call
     * createWeChatService.
     */
    private ControllerHolderInit controllerHolderInit = (ControllerHolderInit) ApplicationContextUtil.getBean(ControllerHolderInit.class);

    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;

    @Autowired
    private IParkDeviceBiz parkDeviceBiz;

    /***
     * 获取参数
     */
    public String getParam() {
        // The welcome text stands in only when the system language is not zh_CN and no company
        // name is stored; under zh_CN an empty name stays empty.
        String companyName = PropertiesUtil.getValue("park.companyName");
        if (!"zh_CN".equals(ApplicationContextUtil.getValue("system.language"))
                && Validator.isNull(companyName)) {
            companyName = PageUtil.i18n("${park_cmd_welcome!}");
        }
        request.setAttribute("companyName", companyName);

        // Each attribute mirrors the property of the same name, except runMode, which reads
        // park.runningMode, and domain, which edit fills from the wxDomain parameter.
        request.setAttribute("fixedCarWarningDay", PropertiesUtil.getValue("park.fixedCarWarningDay"));
        request.setAttribute("entryPrecision", PropertiesUtil.getValue("park.entryPrecision"));
        request.setAttribute("defaultPlate", PropertiesUtil.getValue("park.defaultPlate"));
        request.setAttribute("photoSavePath", PropertiesUtil.getValue("park.photoSavePath"));
        request.setAttribute("parkCarTypeIds", PropertiesUtil.getValue("park.parkCarTypeIds"));
        request.setAttribute("consumptionDiscount", PropertiesUtil.getValue("park.consumptionDiscount"));
        request.setAttribute("fixedCarGoMore", PropertiesUtil.getValue("park.fixedCarGoMore"));
        request.setAttribute("temporaryCarGoMore", PropertiesUtil.getValue("park.temporaryCarGoMore"));
        request.setAttribute("printReceipts", PropertiesUtil.getValue("park.printReceipts"));
        request.setAttribute("fixedIntoTemporary", PropertiesUtil.getValue("park.fixedIntoTemporary"));
        request.setAttribute("fixedFeeScale", PropertiesUtil.getValue("park.fixedFeeScale"));
        request.setAttribute("fixedStatistical", PropertiesUtil.getValue("park.fixedStatistical"));
        request.setAttribute("shift", PropertiesUtil.getValue("park.shift"));
        request.setAttribute("photoSaveDays", PropertiesUtil.getValue("park.photoSaveDays"));
        request.setAttribute("runMode", PropertiesUtil.getValue("park.runningMode"));
        request.setAttribute("pass", PropertiesUtil.getValue("park.pass"));
        request.setAttribute("openInterval", PropertiesUtil.getValue("park.openInterval"));
        request.setAttribute("manualProcess", PropertiesUtil.getValue("park.manualProcess"));
        request.setAttribute("chargeOpen", PropertiesUtil.getValue("park.chargeOpen"));
        request.setAttribute("parkingLotModel", PropertiesUtil.getValue("park.parkingLotModel"));
        request.setAttribute("onlineFlag", PropertiesUtil.getValue("park.onlineFlag"));
        request.setAttribute("oneChannelWaitTime", PropertiesUtil.getValue("park.oneChannelWaitTime"));
        request.setAttribute("normalModelWaitTime", PropertiesUtil.getValue("park.normalModelWaitTime"));
        request.setAttribute("firstLineDisplayColor", PropertiesUtil.getValue("park.firstLineDisplayColor"));
        request.setAttribute("secondLineDisplayColor", PropertiesUtil.getValue("park.secondLineDisplayColor"));
        request.setAttribute("recordPrecision", PropertiesUtil.getValue("park.recordPrecision"));
        request.setAttribute("showParkingLot", PropertiesUtil.getValue("park.showParkingLot"));
        request.setAttribute("showSmallParkingLot", PropertiesUtil.getValue("park.showSmallParkingLot"));
        request.setAttribute("notAppearDay", PropertiesUtil.getValue("park.notAppearDay"));
        request.setAttribute("vioceCarNumber", PropertiesUtil.getValue("park.vioceCarNumber"));
        request.setAttribute("vioceProvince", PropertiesUtil.getValue("park.vioceProvince"));
        request.setAttribute("domain", PropertiesUtil.getValue("park.domain"));
        request.setAttribute("displayParkingSpace", PropertiesUtil.getValue("park.displayParkingSpace"));
        request.setAttribute("customCurrency", PropertiesUtil.getValue("park.customCurrency"));
        request.setAttribute("viewCode", PropertiesUtil.getValue("park.viewCode"));

        return "getParam";
    }

    @LogProp
    public String edit() {
        String parkingLotModel = request.getParameter("parkingLotModel");
        // Checked before anything is written, so a refusal here returns 400 and leaves every
        // setting unchanged.
        boolean isAllowChange = parkAuthorizeBiz.parkingModelChange(parkingLotModel);
        if (!isAllowChange) {
            retStr = "400";
            msgStr = ApplicationContextUtil.getValue("park_parkingLotSet_modelNoChange");
            writerRetResult(retStr, msgStr);
            return null;
        }
        PropertiesUtil.setProperty("park.parkingLotModel", parkingLotModel);

        String displayParkingSpace = request.getParameter("displayParkingSpace");
        // This check runs after park.parkingLotModel has already been saved, so a refusal keeps
        // the new model but drops every later setting.
        boolean isAllowChangeDisplay = parkAuthorizeBiz.displayParkingSpaceChange(displayParkingSpace); //根据授权来决定是否开放管理权限
        if (!isAllowChangeDisplay) {
            retStr = "400";
            msgStr = ApplicationContextUtil.getValue("park_parkingLotSet_noChangeDisplaySpace");
            writerRetResult(retStr, msgStr);
            return null;
        }
        PropertiesUtil.setProperty("park.displayParkingSpace", displayParkingSpace);

        //公司名称
        PropertiesUtil.setProperty("park.companyName", request.getParameter("companyName"));

        //固定车到期提示天
        PropertiesUtil.setProperty("park.fixedCarWarningDay", request.getParameter("fixedCarWarningDay"));
        //存储字段
        PropertiesUtil.setProperty("park.entryPrecision", request.getParameter("entryPrecision"));
        //默认车牌
        String defaultPlate = request.getParameter("defaultPlate");
        // A blank default plate keeps the stored value instead of clearing it.
        if (Validator.isNotNull(defaultPlate)) {
            PropertiesUtil.setProperty("park.defaultPlate", request.getParameter("defaultPlate"));
        }
        //图片存放路径
        String photoSavePath = request.getParameter("photoSavePath");
        // Path and photoSaveDays are both saved only when a path is sent, so a blank path also
        // leaves photoSaveDays as it was.
        if (Validator.isNotNull(photoSavePath)) {
            // A trailing backslash is enforced, so D:\photos is stored as D:\photos\ and compares
            // equal to a stored path that already ends with one.
            if (!photoSavePath.substring(photoSavePath.length() - 1).equals("\\")) {
                photoSavePath += "\\";
            }
            // The old value is read before the overwrite so the change test below can see it.
            String oldPhotoSavePath = PropertiesUtil.getValue("park.photoSavePath");
            PropertiesUtil.setProperty("park.photoSavePath", photoSavePath);
            //如果前后路径不相同
            if (!oldPhotoSavePath.equals(photoSavePath)) {
                // Only in lprCamera running mode is the new path pushed through parkWebSocketFun;
                // other modes just store it.
                String runningMode = PropertiesUtil.getValue("park.runningMode");
                if ("lprCamera".equals(runningMode)) {
                    //设置新路径
                    ControllerHolderInit.parkWebSocketFun.setParameter("photoSavePath");
                }
            }
            //图片保存天数
            PropertiesUtil.setProperty("park.photoSaveDays", request.getParameter("photoSaveDays"));
        }

        //专业车辆
        PropertiesUtil.setProperty("park.parkCarTypeIds", StringUtils.defaultIfEmpty(request.getParameter("parkCarTypeIds"), ""));
        //车券消费是否折扣
        PropertiesUtil.setProperty("park.consumptionDiscount", StringUtils.defaultIfEmpty(request.getParameter("consumptionDiscount"), "false"));
        //固定车是否可进去
        PropertiesUtil.setProperty("park.fixedCarGoMore", StringUtils.defaultIfEmpty(request.getParameter("fixedCarGoMore"), "false"));
        //临时车是否可进去
        PropertiesUtil.setProperty("park.temporaryCarGoMore", StringUtils.defaultIfEmpty(request.getParameter("temporaryCarGoMore"), "false"));
        //打印小票
        PropertiesUtil.setProperty("park.printReceipts", StringUtils.defaultIfEmpty(request.getParameter("printReceipts"), "false"));
        //车场固定车未到期过期期间转临时车停车场停车扣费选项
        PropertiesUtil.setProperty("park.fixedIntoTemporary", StringUtils.defaultIfEmpty(request.getParameter("fixedIntoTemporary"), "false"));
        //固定车过期收费标准
        PropertiesUtil.setProperty("park.fixedFeeScale", StringUtils.defaultIfEmpty(request.getParameter("fixedFeeScale"), "false"));
        //固定车过期是否统计
        PropertiesUtil.setProperty("park.fixedStatistical", StringUtils.defaultIfEmpty(request.getParameter("fixedStatistical"), "false"));
        //交接班
        PropertiesUtil.setProperty("park.shift", StringUtils.defaultIfEmpty(request.getParameter("shift"), "false"));

        //手动处理
        PropertiesUtil.setProperty("park.manualProcess", request.getParameter("manualProcess"));
        //开启临停收费
        PropertiesUtil.setProperty("park.chargeOpen", StringUtils.defaultIfEmpty(request.getParameter("chargeOpen"), "0"));
        // The flags above store "false" (and chargeOpen stores "0") when the parameter is missing,
        // but manualProcess, notAppearDay and customCurrency are stored as sent.
        PropertiesUtil.setProperty("park.notAppearDay", request.getParameter("notAppearDay"));
        //自定义币种
        PropertiesUtil.setProperty("park.customCurrency", request.getParameter("customCurrency"));
        //区号，决定显示屏文字移动方向
        String viewCode = StringUtils.defaultIfEmpty(request.getParameter("viewCode"), "86");
        PropertiesUtil.setProperty("park.viewCode", viewCode);
        // viewCode defaults to "86" and keeps movingDire at 0x21; only "967" selects 0x2C.
        int movingDire = 0x21;
        if ("967".equals(viewCode)) {
            movingDire = 0x2C;
        }
        //双色屏设置移动方向
        List<ParkDevice> ledTwoParkDeviceList = parkDeviceBiz.findBy("displayType", ParkConstUtil.LED_TWOCOLOR);
        // Runs on every save, whether or not viewCode changed, sending the direction to each
        // LED_TWOCOLOR device by its IP address.
        for (ParkDevice parkDevice : ledTwoParkDeviceList) {
            Park485Protocol.setMovingDire171(movingDire, parkDevice.getIpAddress());
        }

        // The wxDomain parameter is saved under park.domain, empty when it is missing, and it also
        // picks the branch taken at the check further down.
        String wxDomainNew = request.getParameter("wxDomain");
        PropertiesUtil.setProperty("park.domain", StringUtils.defaultIfEmpty(wxDomainNew, ""));

        //园区授权在线版时，走在线服务器支付
        String onlineFlag = request.getParameter("onlineFlag");
        // Read before either branch changes it, so both branches, including the later check, act
        // on the value stored before this request.
        String oldWeChatPay = PropertiesUtil.getValue("park.weChatPay");
        // With onlineFlag present, mode "1" becomes "2" and any open wxSession is closed. An
        // IOException is only printed, and the save goes on.
        if (Validator.isNotNull(onlineFlag)) {
            if ("1".equals(oldWeChatPay)) {
                //将旧版的微信支付方式清除
                PropertiesUtil.setProperty("park.weChatPay", "2");
                try {
                    if (Validator.isNotNull(ControllerHolderInit.wxSession)) {
                        ControllerHolderInit.wxSession.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //如果支付方式为微信服务器支付，先改支付到服务器支付方式
            if("2".equals(oldWeChatPay)){
                // Without onlineFlag, mode "2" becomes "1". The next test still uses the old
                // value, so it covers both of the earlier modes.
                PropertiesUtil.setProperty("park.weChatPay", "1");
            }

            // With a domain and a readable licence id, createWeChatService is called. Without a
            // domain park.rqCode is cleared, which createQRCode later reports as not created.
            if("2".equals(oldWeChatPay) || "1".equals(oldWeChatPay)){
                //服务器域名微信扫码支付
                if( Validator.isNotNull(wxDomainNew)){
                    //生成时，给图片命名时用
                    String licenseId = LicFileHelper.readLicId(LicFileHelper.getLicPath());
                    if (Validator.isNotNull(licenseId)) {
                        controllerHolderInit.createWeChatService(licenseId);
                    }
                }else{
                    PropertiesUtil.setProperty("park.rqCode", "");
                }
            }
        }

        //读卡器
        if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
            // In accReader mode only pass and openInterval are saved here; onlineFlag is not
            // stored and offline devices are not synced.
            PropertiesUtil.setProperty("park.pass", request.getParameter("pass"));
            //抬杆/降杆间隔时间
            PropertiesUtil.setProperty("park.openInterval", request.getParameter("openInterval"));
        } else {
            // A missing onlineFlag is stored as "1" and saves the display and voice settings. A
            // present onlineFlag is stored as sent and saves the wait times and recordPrecision
            // instead.
            if (Validator.isNull(onlineFlag)) {
                onlineFlag = "1";
                //显示停车场
                PropertiesUtil.setProperty("park.showParkingLot", StringUtils.defaultIfEmpty(request.getParameter("showParkingLot"), "false"));
                //显示小车场
                PropertiesUtil.setProperty("park.showSmallParkingLot", StringUtils.defaultIfEmpty(request.getParameter("showSmallParkingLot"), "false"));
                //车牌语音
                PropertiesUtil.setProperty("park.vioceCarNumber", StringUtils.defaultIfEmpty(request.getParameter("vioceCarNumber"), "false"));
                //省份语音
                PropertiesUtil.setProperty("park.vioceProvince", StringUtils.defaultIfEmpty(request.getParameter("vioceProvince"), "false"));

                //显示屏
                //第一行显示颜色
                PropertiesUtil.setProperty("park.firstLineDisplayColor", request.getParameter("firstLineDisplayColor"));

                //第二行显示颜色
                PropertiesUtil.setProperty("park.secondLineDisplayColor", request.getParameter("secondLineDisplayColor"));

            } else {
                // This refusal returns 400 after the earlier settings are already stored, but
                // before park.onlineFlag is written.
                if (parkDeviceBiz.isExistNonOfflineDev()) {
                    retStr = "400";
                    msgStr = ApplicationContextUtil.getValue("park_parkingLotSet_isExistNonOfflineDev");
                    writerRetResult(retStr, msgStr);
                    return null;
                }

                //1车道等待时间表
                PropertiesUtil.setProperty("park.oneChannelWaitTime", request.getParameter("oneChannelWaitTime"));

                //普通模式下等待时间表
                PropertiesUtil.setProperty("park.normalModelWaitTime", request.getParameter("normalModelWaitTime"));

                PropertiesUtil.setProperty("park.recordPrecision", request.getParameter("recordPrecision"));
            }

            // Stored before the sync, so the devices receive parameters that already reflect the
            // new flag.
            PropertiesUtil.setProperty("park.onlineFlag", onlineFlag);

            //向离线设备同步参数
            List<ParkDevice> parkDeviceList = parkDeviceBiz.getOfflineDevice(null, null, null);
            // ParkCommonUtil.getDevResult adds to sbResult per device. Any text at all switches
            // the result to -1 with that text before the sync-failure message; otherwise the
            // inherited retStr and msgStr are written unchanged.
            StringBuffer sbResult = new StringBuffer();
            for (ParkDevice parkDevice : parkDeviceList) {
                JSONObject retJson = parkDeviceBiz.syncParams(parkDevice.getIpAddress());
                ParkCommonUtil.getDevResult(retJson, parkDevice.getName(),sbResult);
            }
            if(Validator.isNotNull(sbResult.toString())){
                retStr = "-1";
                msgStr = sbResult.toString()+ ApplicationContextUtil.getValue("park_device_syncParamsFail");
            }
        }

        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 获取分区信息
     *
     * @throws JSONException
     */
    public String getDiskInfo() throws JSONException {
        // The disk parameter is passed as given to ParkCommonUtil.getDiskInfo, and its JSON is
        // written back.
        String disk = request.getParameter("disk");

        JSONObject jsonObj = ParkCommonUtil.getDiskInfo(disk);
        printWriter(jsonObj);

        return null;
    }

    /**
     * 创建二维码:如果未生成二维码,则进行提示
     */
    public void createQRCode() {
        String msg = "";
        // A missing module, a trial licence or one that is not available all give the no-licence
        // message. With a valid licence, an empty park.rqCode gives the not-created tip; otherwise
        // msg stays empty. The result code is always "ok".
        ModuleBean parkModuleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.PARK);
        if (Validator.isNull(parkModuleBean) || (Validator.isNotNull(parkModuleBean) &&
                (parkModuleBean.isTrial() || !parkModuleBean.licenseAvaiable()))) {
            msg = ApplicationContextUtil.getValue("park_parkingLotSet_noLicense");
        } else {
            String rqCode = PropertiesUtil.getValue("park.rqCode");
            if(Validator.isNull(rqCode)){
                msg = ApplicationContextUtil.getValue("park_parkingLotSet_qrUnCreateTip");
            }
        }
        writerRetResult("ok", msg);

    }
}
