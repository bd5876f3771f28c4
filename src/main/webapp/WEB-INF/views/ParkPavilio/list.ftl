<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="岗亭" filters=[["entity.name", "名称"], ["entity.ipAddress", "IP"]]>
  var yn = function (f) { return function (r) { return r[f] == 1 ? "是" : "否"; }; };
  parkGrid({entity: "ParkPavilio", ops: "add,edit,del",
      cols: [["名称", "name"], ["IP", "ipAddress"], ["出入口", "parkEntranceArea.name"], ["单通道", yn("onechannelFlag")],
             ["临时车快速出场", yn("tempcarQuickoutFlag")], ["临时车免费", yn("temporaryCarFree")]]});
</@g.page>
