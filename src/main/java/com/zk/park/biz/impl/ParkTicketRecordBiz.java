/*
 * Settles a vehicle's exit at a parking checkout. It updates the car type on the entry, exit and
 * meter records, stores a merchant discount with a printable ticket, carries unsettled fees
 * forward for each plate, and opens the barrier. saveRecord, freeCharge and openGrate all finish
 * the same way. They open the gate through a camera channel handle or an access-control door,
 * chosen by the park.runningMode property. They call returnFrontTip when the open result is
 * non-zero and queue the exit voice and display prompt. Last, they push a carInfo message to the
 * charging terminal through sendOutCarinfoMsg. The class keeps no state of its own between calls;
 * everything goes through the injected services.
 */
package com.zk.park.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.park.bean.CheckOutInfo;
import com.zk.park.biz.IParkAuthorizeBiz;
import com.zk.park.biz.IParkCarNumberBiz;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkChannelBiz;
import com.zk.park.biz.IParkChargingParameterBiz;
import com.zk.park.biz.IParkDeviceBiz;
import com.zk.park.biz.IParkDiscountStrategyBiz;
import com.zk.park.biz.IParkParkingMeterBiz;
import com.zk.park.biz.IParkPavilioBiz;
import com.zk.park.biz.IParkPrintingTicketsBiz;
import com.zk.park.biz.IParkRecordinBiz;
import com.zk.park.biz.IParkRecordoutBiz;
import com.zk.park.biz.IParkShopBiz;
import com.zk.park.biz.IParkTempBillingBiz;
import com.zk.park.biz.IParkTicketRecordBiz;
import com.zk.park.dao.IParkTicketRecordDao;
import com.zk.park.entity.ParkAuthorize;
import com.zk.park.entity.ParkCarNumber;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkChannel;
import com.zk.park.entity.ParkChargingParameter;
import com.zk.park.entity.ParkDevice;
import com.zk.park.entity.ParkDiscountStrategy;
import com.zk.park.entity.ParkParkingMeter;
import com.zk.park.entity.ParkPavilio;
import com.zk.park.entity.ParkPrintingTickets;
import com.zk.park.entity.ParkRecordin;
import com.zk.park.entity.ParkRecordout;
import com.zk.park.entity.ParkShop;
import com.zk.park.entity.ParkTempBilling;
import com.zk.park.entity.ParkTicketRecord;
import com.zk.park.init.ControllerHolderInit;
import com.zk.park.sdk.ParkWebSocketWechatFun;
import com.zk.park.util.ParkCommonUtil;
import com.zk.park.util.ParkConstUtil;
import com.zk.park.web.ParkChargingWebSocket;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose inherited merge, used in saveRecord, persists the ParkTicketRecord itself.
 */
@Service
public class ParkTicketRecordBiz extends BaseBiz<ParkTicketRecord, IParkTicketRecordDao> implements IParkTicketRecordBiz {

    /**
     * Used only by returnFrontTip to log a failed gate opening.
     */
    private static Logger logger = Logger.getLogger(ParkTicketRecordBiz.class);

    /**
     * Field-injected collaborators; each checkout path reads and writes several of them in
     * sequence.
     */
    @Autowired
    private IParkParkingMeterBiz parkParkingMeterBiz;
    @Autowired
    private IParkShopBiz parkShopBiz;
    @Autowired
    private IParkCarTypeBiz parkCarTypeBiz;
    @Autowired
    private IParkPrintingTicketsBiz parkPrintingTicketsBiz;
    @Autowired
    private IParkChargingParameterBiz parkChargingParameterBiz;
    @Autowired
    private IParkRecordinBiz parkRecordinBiz;
    @Autowired
    private IParkRecordoutBiz parkRecordoutBiz;
    @Autowired
    private IParkAuthorizeBiz parkAuthorizeBiz;
    @Autowired
    private IParkPavilioBiz parkPavilioBiz;
    @Autowired
    private IParkDiscountStrategyBiz parkDiscountStrategyBiz;
    @Autowired
    private IParkDeviceBiz parkDeviceBiz;
    @Autowired
    private IParkCarNumberBiz parkCarNumberBiz;
    @Autowired
    private IParkTempBillingBiz parkTempBillingBiz;
    @Autowired
    private IParkChannelBiz parkChannelBiz;

    /**
     * Discount type value checked in saveRecord; strategies of this type leave the carried-forward
     * unsettled fee unreduced.
     */
    private final static Short DISCOUNT_STRATEGY_MINUTES = 3;


    /**
     * @Description: 保存折扣记录-是否允许打印小票，打印小票
     * @Param: parkTicketRecord checkOutInfo allowDiscount discountAmount amountReceivable
     */
    @Override
    public void saveRecord(ParkTicketRecord parkTicketRecord, CheckOutInfo checkOutInfo, String allowDiscount, String discountAmount, Double amountReceivable) {
        // The meter is loaded first because the entry id, the exit record and the relief amount
        // used later all come from it.
        ParkParkingMeter parkParkingMeter = parkParkingMeterBiz.get(checkOutInfo.getParkingMeterId());//计费表
        Integer carTypeId = checkOutInfo.getCarType();
        Integer recordinId = parkParkingMeter.getRecordinId(); //入场记录id
        ParkCarType parkCarType = parkCarTypeBiz.get(carTypeId);//车类型
        ParkRecordout parkRecordout = parkParkingMeter.getParkRecordout(); //出场记录
        // Resolved from the exit device IP before any writes; it decides later whether the gate
        // block runs and which channel opens.
        long handle = parkRecordoutBiz.getHandleByDev(checkOutInfo.getIpAddress());//出口设备句柄
        String cardNumber = null;
        ParkRecordin parkRecordin = null;
        // With no entry id, parkRecordin stays null, so the entry update, the card number and the
        // WeChat temp-billing cleanup are all skipped.
        if (Validator.isNotNull(recordinId)) {
            parkRecordin = parkRecordinBiz.get(recordinId);//入表
            // The card number is read only in accReader mode; otherwise null is sent to the
            // terminal.
            if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
                cardNumber = parkRecordin.getCardNumber();//卡号
            }
            parkRecordin.setParkCarType(parkCarType);//更新入场表车类型
            // A monthly authorization on the plate can replace the cashier-chosen type, but only
            // when compareDate accepts the check-in time against the authorization end time.
            ParkAuthorize parkAuthorize = parkAuthorizeBiz.getAuthorByCarNumber(checkOutInfo.getLicenses());//根据车牌号查询人员授权记录
            if (Validator.isNotNull(parkAuthorize)) {     //是否有包月功能
                if (ParkCommonUtil.compareDate(parkRecordin.getCheckInTime(), parkAuthorize.getEndTime())) {//比较入场时间与授权结束时间
                    parkRecordin.setParkCarType(parkAuthorize.getParkCarType());// 覆盖包月的类型
                }
            }
            // Merged after the possible override, so the entry record stores the final type.
            parkRecordinBiz.merge(parkRecordin);//更新入场表车类型
        }
        //出表的类型也做更新
        parkRecordout.setParkCarType(parkCarType);//更新出场表车类型
        parkRecordoutBiz.merge(parkRecordout);//更新出场表车类型
        //处理计费表 费用打印时，更新计费表记录(车类型 优惠金额 应收金额)
        parkParkingMeter.setCarType(carTypeId);//因为此时表里车类型是最初的，需要更新车类型
        // Compared as the literal string "true", so allowDiscount must not be null; any other
        // value skips the ticket and discount fields and only the car type change reaches the
        // meter.
        if (allowDiscount.equals("true")) {
            //处理折扣打印记录 入参 优惠券记录(折扣策略、商户信息) 优惠金额 应收
            ParkShop parkShop = parkShopBiz.get(parkTicketRecord.getParkShop().getId());
            // Saved before the ticket so its generated id can be linked on the meter below.
            Integer ticketRecordId = merge(parkTicketRecord).getId();
            //生成打印小票记录
            ParkPrintingTickets parkPrintingTickets = new ParkPrintingTickets();
            parkPrintingTickets.setName(parkShop.getName());
            parkPrintingTickets.setCarTypeName(parkCarType.getName());
            parkPrintingTickets.setCarNumber(checkOutInfo.getLicenses());
            parkPrintingTickets.setStartTime(checkOutInfo.getRecordinTime());//入表时间
            parkPrintingTickets.setEndTime(checkOutInfo.getRecordoutTime());//出表时间
            parkPrintingTickets.setTelephone(parkShop.getPhone());
            parkPrintingTickets.setCreateTime(new Timestamp(new Date().getTime()));
            parkPrintingTickets.setAmount(ParkCommonUtil.oneDecimal(checkOutInfo.getAmountReceivable()));//应收
            // The saved ticket's id is kept so the meter can point at the printed ticket.
            Integer printingTicketsId = parkPrintingTicketsBiz.merge(parkPrintingTickets).getId();
            // The stored discount excludes relief already on the meter: discountAmount "10" with
            // relief 2 stores 8, after oneDecimal rounding.
            parkParkingMeter.setDiscountAmount(ParkCommonUtil.oneDecimal(Double.parseDouble(discountAmount) - parkParkingMeter.getReliefAmount()));//优惠
            parkParkingMeter.setReceiveAmount(ParkCommonUtil.oneDecimal(checkOutInfo.getAmountReceivable()));//应收
            parkParkingMeter.setPrintingTicketsId(printingTicketsId);
            parkParkingMeter.setTicketRecordId(ticketRecordId);
            // The amountReceivable argument is stored separately from checkOutInfo's amount, which
            // went into receiveAmount above.
            parkParkingMeter.setAmountReceivable(ParkCommonUtil.oneDecimal(amountReceivable));
        }
        // Persists the car type and any discount fields gathered above.
        parkParkingMeterBiz.merge(parkParkingMeter);
        //更新计费参数表的上次入场时间、未结费用
        if (Validator.isNotNull(checkOutInfo.getLastTime())) {
            ParkChargingParameter parkChargingParameter = null;
            List<ParkChargingParameter> parkChargingParameters = parkChargingParameterBiz.findBy("carNumber", checkOutInfo.getLicenses());
            if (parkChargingParameters.size() > 0) {
                parkChargingParameter = parkChargingParameters.get(0);
            } else {
                parkChargingParameter = new ParkChargingParameter();
            }
            parkChargingParameter.setLastCheckInTime(checkOutInfo.getLastTime());
            // Default: the unsettled fee is carried over unchanged, which also applies when no
            // strategy is attached.
            Double haveFee = checkOutInfo.getHaveFees();                                  //未结金额
            //折扣策略为分钟类型时，未结金额不扣减优惠
            ParkDiscountStrategy discountStrategy = parkTicketRecord.getParkDiscountStrategy();
            if (Validator.isNotNull(discountStrategy)) {
                // The strategy is re-read by id so its discount type comes from storage.
                discountStrategy = parkDiscountStrategyBiz.findUniqueBy("id", discountStrategy.getId());
                // For other strategy types the fee is reduced by the net discount and floored at
                // zero: haveFees 15, discount 10, relief 2 gives 15 − 8 = 7; haveFees 5 gives 0.
                if (discountStrategy.getDiscountType() != DISCOUNT_STRATEGY_MINUTES) {
                    haveFee = 0D;
                    Double discount = Double.parseDouble(discountAmount) - parkParkingMeter.getReliefAmount();
                    if (checkOutInfo.getHaveFees() > discount) {
                        haveFee = checkOutInfo.getHaveFees() - discount;
                    }
                }
            }
            parkChargingParameter.setHaveFees(haveFee);
            // Set on reused rows too, so a new row is keyed by plate for the next findBy lookup.
            parkChargingParameter.setCarNumber(checkOutInfo.getLicenses());
            parkChargingParameterBiz.merge(parkChargingParameter);
        }

        // Value "1" turns on WeChat settlement handling, both here and in the cloud push further
        // down.
        String weChatPay = PropertiesUtil.getValue("park.weChatPay");//判断微信结费功能开启状态
        if ("1".equals(weChatPay) && Validator.isNotNull(parkRecordin)) {//删除临时表数据
            // The temporary billing row is found by entry id and deleted once this settlement goes
            // through.
            ParkTempBilling tempBilling = (ParkTempBilling) parkTempBillingBiz.findUniqueBy("recordinId", recordinId);//根据入表id索引对应临时数据
            if (Validator.isNotNull(tempBilling)) {
                //结算成功，删除临时计费数据
                parkTempBillingBiz.delete(tempBilling);
                //获取微信付款方式
                if (ParkConstUtil.PAY_METHOD_CENTERPAY.equals(tempBilling.getPaymentMethod())) {
                    // A center payment recorded in temp billing is stored on the meter as cash.
                    parkParkingMeter.setPaymentMethod(ParkConstUtil.PAY_METHOD_CASH);//门岗按现金付款
                } else {
                    parkParkingMeter.setPaymentMethod(tempBilling.getPaymentMethod());
                }
            }
        }
        // 有出口设备句柄或门禁门时开闸
        if (Validator.isNotNull(handle) && !"0".equals(String.valueOf(handle)) || Validator.isNotNull(checkOutInfo.getAccDoorId())) {
            // 入场通道不是出口时向云平台推送出场记录
            if (Validator.isNotNull(parkRecordin) && Validator.isNotNull(parkRecordin.getChannelInId())) {
                // The entry channel's state decides whether exit data still has to be pushed to
                // the cloud.
                ParkChannel parkChannel = parkChannelBiz.get(parkRecordin.getChannelInId());
                //开启了微信结费时，用户扫码结算后开闸出场，需要向云平台推送出场信息
                if ("1".equals(weChatPay) && Validator.isNotNull(parkRecordin)
                        && parkChannel.getState() != ParkConstUtil.CHANNEL_STATE_CAR_OUT) {//通道不是出口则发送出场信息
                    // The cloud pairing id is the entry's checkinId when present, else its own id;
                    // recordinId is reused because the temp-billing lookup no longer needs it.
                    recordinId = parkRecordin.getCheckinId() == null ? parkRecordin.getId() : parkRecordin.getCheckinId();//配对id
                    ParkWebSocketWechatFun webSocketWeChatFun = ControllerHolderInit.webSocketWechatFun;//云服务
                    if (Validator.isNotNull(webSocketWeChatFun)) {
                        webSocketWeChatFun.sendRecordoutMsgs(recordinId);//推送出场信息
                        System.out.println("向云服务推送出场记录==" + recordinId);
                        //推送后将对应的在场入场记录状态改为出场
                        List<ParkRecordin> recordinAry = parkRecordinBiz.findByCheckinIdAndStatus(recordinId, ParkConstUtil.CAR_STATUS_IN);
                        if (Validator.isNotNull(recordinAry)) {
                            parkRecordin = recordinAry.get(0);
                            parkRecordin.setStatus(ParkConstUtil.CAR_STATUS_OUT);
                            parkRecordinBiz.merge(parkRecordin);
                        }
                    }
                }
            }


            int openGate = 0;//是否开启成功
            // Camera mode opens channel 0 of the exit handle; every other mode opens the access
            // door, so accDoorId must be non-null there.
            if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
                openGate = ControllerHolderInit.openChannelGate(handle, 0);
            } else {

                //门禁模式开门
                openGate = ParkCommonUtil.openDoor(checkOutInfo.getAccDoorId().toString());
            }
            //开启失败提示
            if (0 != openGate) {
                // Any non-zero open result counts as a failure; the terminal is warned and
                // processing still continues.
                returnFrontTip(checkOutInfo.getPavilioIP());
            }

            //出场欢迎语播报
            ParkDevice parkDevice = parkDeviceBiz.findUniqueBy("ipAddress", checkOutInfo.getIpAddress());
            String content = ParkCommonUtil.getViewContentByKey("peace");//出场
            String voiceCode = ParkCommonUtil.getVoiceCodeByKey("peace");//出场
            // Queues the "peace" exit text and voice for the device at the exit IP, passing "Z"
            // and false through unchanged.
            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, checkOutInfo.getLicenses(), content, voiceCode, "Z", false);

            // The event type comes from the exit record linked to the meter.
            String eventType = parkParkingMeter.getParkRecordout().getEventType().toString();
            // 向收费终端推送出场车辆信息
            sendOutCarinfoMsg(checkOutInfo.getLicenses(), checkOutInfo.getCarType(), checkOutInfo.getPavilioIP(), null, "out", eventType, cardNumber);
        }
    }

    /**
     * @Description: 开闸错误消息播报
     * @Param: pavilioIP
     */
    private void returnFrontTip(String pavilioIP) {
        // Only logs and notifies; the caller's flow is neither stopped nor retried.
        logger.info("Open Gate failure --- ");
        CheckOutInfo cheOutInfo = new CheckOutInfo();
        cheOutInfo.setMsgType("warning");
        // Message text is looked up by key so the terminal shows the configured wording.
        cheOutInfo.setMsgInfo(ApplicationContextUtil.getValue("park_terminal_barrierOpenFailed"));
        cheOutInfo.setPavilioIP(pavilioIP);
        // Sent as JSON over the charging websocket, addressed by pavilioIP inside the payload.
        ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
    }

    /**
     * @Description: 向收费终端推送车辆出入场信息
     */
    private void sendOutCarinfoMsg(String carNumber, Integer carType, String clientIp,
                                   String carUser, String inOutState, String eventType, String cardNumber) {
        // Builds a carInfo message for the terminal at clientIp; inOutState must be non-null
        // because it is compared with equals.
        CheckOutInfo cheOutInfo = new CheckOutInfo();
        cheOutInfo.setMsgType("carInfo");
        cheOutInfo.setState(inOutState);
        cheOutInfo.setCarType(carType);
        // A null car type sends an empty type name instead of querying.
        if (Validator.isNotNull(carType)) {
            ParkCarType parkCarType = parkCarTypeBiz.get(carType);
            cheOutInfo.setCarTypeName(parkCarType.getName());
        } else {
            cheOutInfo.setCarTypeName("");
        }
        cheOutInfo.setLicenses(carNumber);
        cheOutInfo.setPavilioIP(clientIp);
        cheOutInfo.setEventType(eventType);
        cheOutInfo.setCarUser(carUser);
        cheOutInfo.setCardNumber(cardNumber);
        // Only the first pavilion with this IP supplies the pavilion and parking-area names; with
        // none, both are left unset.
        List<ParkPavilio> parkPavilioList = parkPavilioBiz.findBy("ipAddress", clientIp);
        if (Validator.isNotNull(parkPavilioList)) {
            ParkPavilio parkPavilio = parkPavilioList.get(0);
            cheOutInfo.setPavilioName(parkPavilio.getName());
            cheOutInfo.setAreaName(parkPavilio.getParkEntranceArea().getParkParkingArea().getName());
        }
        // Only "out" and "in" receive a current timestamp; any other state is sent with neither
        // time.
        if (inOutState.equals("out")) {
            cheOutInfo.setRecordoutTime(new Timestamp(System.currentTimeMillis()));
        }
        if (inOutState.equals("in")) {
            cheOutInfo.setRecordinTime(new Timestamp(System.currentTimeMillis()));
        }
        ParkChargingWebSocket.sendMsg(GsonUtil.toJson(cheOutInfo));
    }

    /**
     * @Description:免费放行
     */
    @Override
    public void freeCharge(CheckOutInfo checkOutInfo) {
        // Starts at -1 so a path that never opened the gate would read as a failure.
        int openGate = -1;//是否开启成功
        // The meter's own free-charge handling runs first, and the meter is reloaded so the event
        // type reflects what it wrote.
        parkParkingMeterBiz.freeCharge(checkOutInfo.getParkingMeterId(), checkOutInfo.getCarType());
        ParkParkingMeter parkParkingMeter = parkParkingMeterBiz.get(checkOutInfo.getParkingMeterId());
        String eventType = parkParkingMeter.getParkRecordout().getEventType().toString();
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            // The handle is resolved only in camera mode; the door path uses the access door id
            // instead.
            long handle = parkRecordoutBiz.getHandleByDev(checkOutInfo.getIpAddress());
            openGate = ControllerHolderInit.openChannelGate(handle, 0);
        } else {
            //开闸
            openGate = ParkCommonUtil.openDoor(String.valueOf(checkOutInfo.getAccDoorId()));//开闸
        }
        //开启失败提示
        if (0 != openGate) {
            // Same failure warning as saveRecord, sent to the checkout's pavilion.
            returnFrontTip(checkOutInfo.getPavilioIP());
        }

        //出场欢迎语播报
        ParkDevice parkDevice = parkDeviceBiz.findUniqueBy("ipAddress", checkOutInfo.getIpAddress());
        String content = ParkCommonUtil.getViewContentByKey("peace");//出场
        String voiceCode = ParkCommonUtil.getVoiceCodeByKey("peace");//出场
        // The exit prompt is queued on every free release, whatever the gate result.
        ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, checkOutInfo.getLicenses(), content, voiceCode, "Z", false);

        // Sends an empty card number here, unlike saveRecord, which may send null.
        sendOutCarinfoMsg(checkOutInfo.getLicenses(), checkOutInfo.getCarType(), checkOutInfo.getPavilioIP(), null, "out", eventType, "");
    }

    /**
     * @Description: 人工开闸
     * @Param: checkOutInfo
     */
    @Override
    public void openGrate(CheckOutInfo checkOutInfo) {
        // The gate opens first for every plate; authorization details only shape the prompt and
        // the terminal message.
        String carUser = null;
        int openGate = -1;//是否开启成功
        Integer carType = null;
        if (PropertiesUtil.getValue("park.runningMode").equals("lprCamera")) {
            long handle = parkRecordoutBiz.getHandleByDev(checkOutInfo.getIpAddress());
            openGate = ControllerHolderInit.openChannelGate(handle, 0);
        } else {
            openGate = ParkCommonUtil.openDoor(String.valueOf(checkOutInfo.getAccDoorId()));
        }
        //开启失败提示
        if (0 != openGate) {
            returnFrontTip(checkOutInfo.getPavilioIP());
        }
        // 包月用户发送用户名信息
        ParkAuthorize parkAuthorize = parkAuthorizeBiz.getAuthorByCarNumber(checkOutInfo.getLicenses());
        // Defaults to the general-card event, then changes to monthly for authorized plates and to
        // artificial-gate for manual opens.
        String eventType = ParkConstUtil.EVENT_GENERAL_CARD.toString();//普通车
        String cardNumber = null;
        // Only plates with a monthly authorization get a user name, a type, a card number and the
        // exit prompt.
        if (Validator.isNotNull(parkAuthorize)) {
            PersPerson persPerson = parkAuthorize.getParkPerson().getPerson();
            // Null name parts become empty, so first name A with last name B gives "A B", and with
            // no last name gives "A".
            String firstName = Validator.isNotNull(persPerson.getName())
                    ? persPerson.getName() : "";
            String lastName = Validator.isNotNull(persPerson.getLastName())
                    ? persPerson.getLastName() : "";//授权人信息
            carUser = firstName;
            if (Validator.isNotNull(lastName)) {
                carUser = firstName + " " + lastName;
            }
            // The car type sent is the authorization's type; unauthorized plates send null, which
            // shows an empty type name.
            carType = parkAuthorize.getParkCarType().getId();
            if ("accReader".equals(PropertiesUtil.getValue("park.runningMode"))) {
                // In accReader mode the card number comes from the plate-to-card mapping, so a
                // plate with no mapping row would fail here.
                ParkCarNumber parkCarNum = parkCarNumberBiz.findUniqueBy("carNumber", checkOutInfo.getLicenses());
                cardNumber = parkCarNum.getCardNo();
            }
            eventType = ParkConstUtil.EVENT_MONTHLY_FEE.toString();
            //出场欢迎语播报
            ParkDevice parkDevice = parkDeviceBiz.findUniqueBy("ipAddress", checkOutInfo.getIpAddress());
            String content = ParkCommonUtil.getViewContentByKey("peace");//出场
            String voiceCode = ParkCommonUtil.getVoiceCodeByKey("peace");//出场
            ParkCommonUtil.setVoiceAndViewToRedis(parkDevice, checkOutInfo.getLicenses(), content, voiceCode, "Z", false);
        }

        // A manual open overrides the event type chosen above, even for monthly holders.
        if (checkOutInfo.isManual()) {// 是否是人工开闸
            eventType = ParkConstUtil.EVENT_ARTIFICIAL_GATE.toString();
        }
        // The state comes from the checkout rather than a fixed "out", so it also controls which
        // timestamp gets set.
        sendOutCarinfoMsg(checkOutInfo.getLicenses(), carType, checkOutInfo.getPavilioIP(), carUser, checkOutInfo.getState(), eventType, cardNumber);
    }



}
