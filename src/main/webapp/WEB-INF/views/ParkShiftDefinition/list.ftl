<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="班次" filters=[["entity.name", "名称"]]>
  var hm = function (f) { return function (r) { return (r[f] || "").substr(11); }; };
  parkGrid({entity: "ParkShiftDefinition", ops: "add,edit,del",
      cols: [["名称", "name"], ["岗亭", "parkPavilio.name"], ["开始", hm("startTime")], ["结束", hm("endTime")],
             ["跨天", function (r) { return r.crossDay == 1 ? "是" : "否"; }]]});
  parkPost("park_getNowShiftParkShiftDefinition.action").then(function (d) {
      document.getElementById("gridOps").insertAdjacentText("beforebegin", "本机当前班次: " + d.shiftName);
  });
</@g.page>
