<#-- 区域由下拉框或 ?parkingAreaId= 选定: 表格按 filterIds "-1@区域id#" 过滤, 删除时带 parkingAreaId -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="车位">
  var area = document.createElement("select");
  area.add(new Option("全部区域", ""));
  document.getElementById("gridOps").before(area);
  var grid = parkGrid({entity: "ParkParkingSpace", ops: "add,del",
      params: function () { return {filterIds: "-1@" + area.value + "#"}; },
      opParams: function () { return {parkingAreaId: area.value}; },
      cols: [["车位", "spaceName"], ["区域", "parkParkingArea.name"], ["状态", function (r) { return r.status == 1 ? "占用" : "空闲"; }]]});
  parkPost("park_getParkingJsonParkParkingAreaEx.action").then(function (d) {
      parkOptions(area, d, "parkAreaId", "parkAreaName", new URLSearchParams(location.search).get("parkingAreaId"));
      grid.reload();
  });
  area.onchange = grid.reload;
</@g.page>
