<#-- 也由 ParkParkingArea/list.ftl 引入 (areaEntity="ParkParkingArea") -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign areaEntity = areaEntity!"ParkParkingAreaEx">
<@g.page title="停车区域" filters=[["entity.name", "名称"]] menu=true>
  parkGrid({entity: "${areaEntity}", ops: "add,edit,del",
      cols: [["名称", "name"], ["车位数", "parkingLot"], ["类型", function (r) { return r.areaType == 1 ? "小车场" : "大车场"; }],
             ["停车场", "parkParkingLot.name"], ["所属大车场", "parkParkingArea.name"], ["备注", "remark"]],
      rowOps: [["车位", function (r) { return "park_listParkParkingSpace.action?parkingAreaId=" + r.id; }],
               ["添加车位", function (r) { return "park_getByIdForSpaceParkParkingArea.action?id=" + r.id; }]]});
</@g.page>
