/*
 * Supplies the start-up seed data the module cannot run without: the eight car types whose codes
 * the code names (tempA..tempD temporary, monthA..monthD fixed) and one parking lot with one
 * (big) parking area and one entrance area, since no screen creates entrance areas, and the lot's
 * overtime rule (retention after a central payment, one row per temporary car type), which the exit
 * after a central payment reads and no screen creates. The rows come back in save order (car
 * types, lot, area, entrance area, overtime rule; later rows refer to earlier ones by object). A
 * car type whose code exists is skipped, and the lot rows are added only while no lot exists, so
 * repeated runs add nothing.
 */
package com.zk.park.init.db;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.park.biz.IParkCarTypeBiz;
import com.zk.park.biz.IParkParkingLotBiz;
import com.zk.park.entity.ParkCarType;
import com.zk.park.entity.ParkEntranceArea;
import com.zk.park.entity.ParkOvertimeCharge;
import com.zk.park.entity.ParkOvertimeChargeExtend;
import com.zk.park.entity.ParkParkingArea;
import com.zk.park.entity.ParkParkingLot;
import com.zk.park.util.ParkConstUtil;

import java.util.ArrayList;
import java.util.List;

public class ParkBaseDataInit implements InitDBDataRunnable {

    @Override
    public List<Object> getInitDBData() {
        // 在运行时取服务, 不在构造时取: 构造本类时上下文可能尚未就绪
        IParkCarTypeBiz parkCarTypeBiz = ApplicationContextUtil.getBean(IParkCarTypeBiz.class);
        IParkParkingLotBiz parkParkingLotBiz = ApplicationContextUtil.getBean(IParkParkingLotBiz.class);
        List<Object> initList = new ArrayList<Object>();
        String[] suffixes = { "A", "B", "C", "D" };
        List<ParkCarType> tempTypes = new ArrayList<ParkCarType>();
        for (String suffix : suffixes) {
            tempTypes.add(addCarType(parkCarTypeBiz, initList, "temp" + suffix, "临时车" + suffix, ParkConstUtil.CAR_TYPE_TEMP));
        }
        for (String suffix : suffixes) {
            addCarType(parkCarTypeBiz, initList, "month" + suffix, "月租车" + suffix, ParkConstUtil.CAR_TYPE_FIX);
        }
        if (parkParkingLotBiz.getAll().size() == 0) {
            ParkParkingLot parkParkingLot = new ParkParkingLot();
            parkParkingLot.setName("停车场");
            initList.add(parkParkingLot);

            ParkParkingArea parkParkingArea = new ParkParkingArea();
            parkParkingArea.setName("停车区域");
            parkParkingArea.setParkingLot(100);
            parkParkingArea.setAreaType(ParkConstUtil.PARKAREA_BIG);
            parkParkingArea.setParkParkingLot(parkParkingLot);
            initList.add(parkParkingArea);

            ParkEntranceArea parkEntranceArea = new ParkEntranceArea();
            parkEntranceArea.setName("出入口");
            parkEntranceArea.setParkParkingArea(parkParkingArea);
            initList.add(parkEntranceArea);

            // 中心缴费后的超时规则: 滞留 15 分钟内免费出场, 超出按每小时 2 元收取, 不计滞留时间
            ParkOvertimeCharge parkOvertimeCharge = new ParkOvertimeCharge();
            parkOvertimeCharge.setParkParkingLot(parkParkingLot);
            initList.add(parkOvertimeCharge);
            for (ParkCarType tempType : tempTypes) {
                ParkOvertimeChargeExtend extend = new ParkOvertimeChargeExtend();
                extend.setParkOvertimeCharge(parkOvertimeCharge);
                extend.setParkCarType(tempType);
                extend.setRetentionTime(15);
                extend.setIncludeRetentionTime((short) 0);
                extend.setAmount(2d);
                initList.add(extend);
            }
        }
        return initList;
    }

    /** 车辆类型代码不存在时加入; 返回该代码的车辆类型 */
    private ParkCarType addCarType(IParkCarTypeBiz parkCarTypeBiz, List<Object> initList, String code, String name, Short type) {
        List<ParkCarType> existing = parkCarTypeBiz.findBy("code", code);
        if (existing.size() == 0) {
            ParkCarType parkCarType = new ParkCarType();
            parkCarType.setCode(code);
            parkCarType.setName(name);
            parkCarType.setType(type);
            parkCarType.setStatus(ParkConstUtil.ENABLED);
            initList.add(parkCarType);
            return parkCarType;
        }
        return existing.get(0);
    }

    @Override
    public int getInitOrder() {
        return 575;
    }

}
