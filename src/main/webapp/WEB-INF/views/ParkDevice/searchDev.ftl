<#-- 局域网搜索: 找到的设备由 /parkChargingWebSocket 推来 (msgType "search"), 逐个填名称后添加 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="搜索设备"/>
<p><button onclick="parkPost('park_searchDevParkDevice.action')">开始搜索</button>
  <button onclick="parkPost('park_stopSearchDevParkDevice.action')">停止搜索</button> <a href="park_listParkDevice.action">返回</a></p>
<table id="found" border="1" cellspacing="0" cellpadding="3"><tr><th>IP</th><th>端口</th><th>型号</th><th>厂商</th><th>名称</th><th></th></tr></table>
<script>
var ws = new WebSocket(location.origin.replace(/^http/, "ws") + "${base}/parkChargingWebSocket");
ws.onmessage = function (m) {
    var d = JSON.parse(m.data);
    if (d.msgType !== "search") return;
    var row = document.getElementById("found").insertRow();
    row.innerHTML = "<td>" + parkEsc(d.ipAddress) + "</td><td>" + d.port + "</td><td>" + parkEsc(d.devName) + "</td><td>" + parkEsc(d.msgInfo) +
        '</td><td><input value="' + parkEsc(d.devName) + '"></td><td><button>添加</button></td>';
    row.querySelector("button").onclick = function () {
        parkPost("park_editParkDevice.action", {"entity.name": row.querySelector("input").value, "entity.ipAddress": d.ipAddress,
            "entity.port": d.port, "entity.vendorsType": d.vendorsType, "entity.sn": d.sn, "entity.displayType": 0})
            .then(function (a) { if (parkDone(a, function () {})) row.remove(); });
    };
};
</script>
<@g.foot/>
