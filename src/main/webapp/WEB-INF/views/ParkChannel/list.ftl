<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="通道" filters=[["entity.name", "名称"]]>
  var states = {1: "大车场入口", 2: "大车场出口", 3: "小车场入口", 4: "小车场出口", 5: "中央收费点", 6: "中央收费出口"};
  var grid = parkGrid({entity: "ParkChannel", ops: "add,edit,del", params: {cellMethods: "getLotNameByChannelId"},
      cols: [["名称", "name"], ["状态", function (r) { return states[r.state] || ""; }], ["岗亭", "parkPavilio.name"],
             ["停车场", "getLotNameByChannelId"], ["限行车型", "restrictVehicleType"], ["限行", function (r) { return r.limitMode == 1 ? "是" : "否"; }]]});
  // 勾选的车道开启/解除限行 (openRelieve 两个列表都更新, 空的那个发 0: 不匹配任何车道)
  [["开启限行", "openArry", "relieveArry"], ["解除限行", "relieveArry", "openArry"]].forEach(function (b) {
      var button = document.createElement("button");
      button.textContent = b[0];
      button.onclick = function () {
          var ids = parkChecked(), p = {};
          if (!ids.length) return;
          p[b[1]] = ids.join(",");
          p[b[2]] = "0";
          parkPost("park_openRelieveParkChannel.action", p).then(grid.reload);
      };
      document.getElementById("gridOps").appendChild(button);
  });
</@g.page>
