<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="通道" filters=[["entity.name", "名称"]]>
  var states = {1: "大车场入口", 2: "大车场出口", 3: "小车场入口", 4: "小车场出口", 5: "中央收费点", 6: "中央收费出口"};
  parkGrid({entity: "ParkChannel", ops: "add,edit,del", params: {cellMethods: "getLotNameByChannelId"},
      cols: [["名称", "name"], ["状态", function (r) { return states[r.state] || ""; }], ["岗亭", "parkPavilio.name"],
             ["停车场", "getLotNameByChannelId"], ["限行车型", "restrictVehicleType"]]});
</@g.page>
