<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="停车场" filters=[["entity.name", "名称"]]>
  parkGrid({entity: "ParkParkingLot", ops: "add,edit,del", cols: [["名称", "name"]]});
</@g.page>
