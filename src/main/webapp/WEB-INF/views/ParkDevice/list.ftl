<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.page title="车牌识别相机" filters=[["entity.name", "名称"], ["entity.ipAddress", "IP"]]>
  parkGrid({entity: "ParkDevice", ops: "add,edit,del,enable,disable", addUrl: "park_getByIdParkDevice.action?type=searchDev",
      params: {cellMethods: "getParkDeviceStatus:ipAddress,getVendorsTypeName:ipAddress"},
      cols: [["名称", "name"], ["IP", "ipAddress"], ["端口", "port"], ["序列号", "sn"], ["厂商", "getVendorsTypeName"],
             ["通道", "parkChannel.name"], ["启用", function (r) { return r.status == 1 ? "是" : "否"; }],
             ["在线", function (r) { return /green/.test(r.getParkDeviceStatus) ? "在线" : "离线"; }]]});
  document.getElementById("gridPager").insertAdjacentHTML("afterend",
      '<p>离线设备数据: <select id="devOp">' +
      '<option>sync:params</option><option>sync:black</option><option>sync:white</option><option>sync:auth</option><option>sync:charging</option><option>sync:time</option>' +
      '<option>read:params</option><option>read:black</option><option>read:white</option><option>read:auth</option><option>read:charging</option><option>read:version</option>' +
      '<option>clean:black</option><option>clean:white</option><option>clean:auth</option><option>clean:charging</option><option>clean:recovery</option>' +
      '<option>syncTime:</option><option>getOptFromDev:</option><option>readDevVerInfo:</option></select> ' +
      '<button onclick="devOp()">执行 (勾选的设备)</button></p><pre id="devResult"></pre>');
  function devOp() {
      var op = document.getElementById("devOp").value.split(":");
      parkPost("park_" + op[0] + "ParkDevice.action", {ids: parkChecked().join(","), type: op[1]})
          .then(function (d) { document.getElementById("devResult").textContent = JSON.stringify(d, null, 1); });
  }
</@g.page>
