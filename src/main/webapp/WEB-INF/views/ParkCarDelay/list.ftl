<#-- 将到期的固定车 (getAll: 结束时间 ≤ 今天 + park.fixedCarWarningDay; 搜车牌或车辆类型时不限时间, 故此页不带筛选框);
     剩余天数由表格列方法 getWarnDayById 给出 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="固定车延期">
  parkGrid({entity: "ParkCarDelay", params: {cellMethods: "getWarnDayById"},
      cols: [["车牌", "parkCarNumber.carNumber"], ["车辆类型", "parkCarType.name"], ["车位", "parkParkingSpace.spaceName"],
          ["结束", "endTime"], ["剩余天数", "getWarnDayById"], ["欠款", "debt"]],
      rowOps: [["延期", function (r) { return "park_getByIdParkCarDelay.action?id=" + r.id; }]]});
</@g.page>
