<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="临时车收费标准" filters=[["entity.name", "名称"]]>
  parkGrid({entity: "ParkTemporaryCharge", ops: "add,edit,del",
      cols: [["名称", "name"], ["车辆类型", "parkCarType.name"], ["停车场", "parkParkingLot.name"],
             ["收费方式", function (r) { return r.chargeMode == 2 ? "按周期" : "按时段"; }], ["免费分钟", "freeMinutes"], ["每日上限", "maxfeePreday"]]});
</@g.page>
