<#-- 车辆 (车牌、卡); filterIds 是不列出的车辆 id, 无时给占位 -1 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="车辆" filters=[["entity.carNumber", "车牌"], ["entity.cardNo", "卡号"]]>
  parkGrid({entity: "ParkCarNumber", ops: "add,edit,del", params: {filterIds: "-1"},
      cols: [["车牌", "carNumber"], ["卡号", "cardNo"], ["车位", "parkingLot"]],
      rowOps: [["人员", function (r) { return "park_getByIdParkPerson.action?id=" + (r.parkPerson && r.parkPerson.id); }]]});
</@g.page>
