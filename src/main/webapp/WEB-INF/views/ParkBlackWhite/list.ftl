<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="黑白名单" filters=[["entity.carNumber", "车牌"]]>
  parkGrid({entity: "ParkBlackWhite", ops: "add,edit,del",
      cols: [["车牌", "carNumber"], ["类型", function (r) { return r.state == 1 ? "黑名单" : "白名单"; }], ["开始", "stratTime"], ["结束", "endTime"],
             ["操作员", "createOperator"], ["时间", "createTime"]]});
  document.getElementById("gridOps").insertAdjacentHTML("beforeend",
      ' <button onclick="sync(1)">下发黑名单到设备</button> <button onclick="sync(0)">下发白名单到设备</button>');
  function sync(state) { parkPost("park_syncBlackWhitelistParkBlackWhite.action", {state: state}).then(function (a) { parkDone(a, function () {}); }); }
</@g.page>
