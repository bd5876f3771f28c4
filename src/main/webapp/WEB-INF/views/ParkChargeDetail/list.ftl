<#-- 收费明细: park_getAllParkChargeDetail.action 的 ParkParkingMeterReport 行; 收费时间起止必填; "清空" 删除全部收费明细 -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="收费明细" entity="ParkChargeDetail" required=["entity.chargeTime", "filter:chargeTime"]
    filters=[["entity.parkRecordout.carNumber", "车牌"], ["entity.parkRecordout.userName", "人员"], ["entity.parkRecordout.dutyName", "值班员"],
             ["entity.carType", "车类型ID"], ["entity.chargingType", "计费类型", "1-5"], ["entity.paymentMethod", "缴费方式", "1-4"],
             ["entity.chargeTime", "收费时间", "yyyy-MM-dd HH:mm:ss"], ["filter:chargeTime", "至", "yyyy-MM-dd HH:mm:ss"]]>
parkRange("entity.chargeTime", "filter:chargeTime", 30);
var grid = parkGrid({entity: "ParkChargeDetail", cols: [["车牌", "carNumber"], ["卡号", "cardNumber"], ["车类型", "carTypeName"], ["人员", "userName"],
    ["入场时间", "checkInTime"], ["出场时间", "checkOutTime"],
    ["计费类型", parkLabel({1: "正常收费", 2: "免费时间内离场", 3: "免费放行", 4: "最高收费", 5: "超时收费"}, "chargingType")],
    ["应收", "amountReceivable"], ["优惠", "discountAmount"], ["减免", "reliefAmount"], ["实收", "receiveAmount"],
    ["缴费方式", parkLabel({1: "现金", 2: "刷卡", 3: "在线预缴费", 4: "在线已缴费"}, "paymentMethod")], ["值班员", "dutyName"]]});
var clear = document.createElement("button");
clear.textContent = "清空";
clear.onclick = function () {
    if (confirm("删除全部收费明细?")) parkPost("park_clearDataParkChargeDetail.action").then(function (a) { parkDone(a, grid.reload); });
};
document.getElementById("gridOps").appendChild(clear);
</@r.page>
