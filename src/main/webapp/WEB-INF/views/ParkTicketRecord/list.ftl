<#--
  收费岗亭页 (park_listParkTicketRecord.action). 岗亭按浏览器的 IP 识别 (同 util.ParkGetLocalIpAddrUtil: 环回 IPv6 记为
  127.0.0.1, ::ffff:a.b.c.d 取 IPv4). 连 WebSocket /parkChargingWebSocket: 服务端把每条 CheckOutInfo JSON 推给所有页面,
  本页只显示 pavilioIP 为本岗亭 (或未指定岗亭) 的消息. 带 parkingMeterId 的消息 (待收费) 可 "收费放行"
  (park_saveRecordParkTicketRecord.action) 或 "免费放行" (park_freeChargeParkTicketRecord.action); "开闸" 用最近一条消息的
  设备 (park_openGrateParkTicketRecord.action, 人工开闸). 请求都带 clientIp = 本岗亭 IP.
-->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign clientIp = request.remoteAddr?remove_beginning("[")?remove_ending("]")?remove_beginning("::ffff:")>
<#if clientIp == "::1" || clientIp == "0:0:0:0:0:0:0:1"><#assign clientIp = "127.0.0.1"></#if>
<@g.head title="收费岗亭"/>
<p>岗亭 IP: <b id="clientIp">${clientIp}</b> <span id="wsState">未连接</span> <span id="parkLot"></span></p>
<table border="1" cellspacing="0" cellpadding="3" id="current"></table>
<p>
<button id="pay" onclick="return settle('park_saveRecordParkTicketRecord.action')" disabled>收费放行</button>
<button id="free" onclick="return settle('park_freeChargeParkTicketRecord.action')" disabled>免费放行</button>
<button onclick="return openGrate()">开闸</button>
</p>
<h3>消息</h3>
<table border="1" cellspacing="0" cellpadding="3" id="log"><tr><th>时间</th><th>类型</th><th>车牌</th><th>内容</th></tr></table>
<script>
var clientIp = "${clientIp?js_string}", last = null, pending = null;
var FIELDS = [["类型", "msgType"], ["车牌", "licenses"], ["车类型", "carTypeName"], ["人员", "carUser"], ["入场时间", "recordinTime"],
    ["出场时间", "recordoutTime"], ["停车时长", "parkingTime"], ["应收", "amountReceivable"], ["优惠", "amountDiscount"],
    ["需缴", "amountReceiveble"], ["未结费用", "haveFees"], ["提示", "msgInfo"], ["岗亭", "pavilioName"], ["区域", "areaName"],
    ["操作员", "operator"], ["设备", "ipAddress"]];

function text(v) {
    return v == null ? "" : String(v).replace(/&/g, "&amp;").replace(/</g, "&lt;");
}

function show(m) {
    if (m.pavilioIP && m.pavilioIP !== clientIp) return;
    var row = document.getElementById("log").insertRow(1);
    [new Date().toLocaleTimeString(), m.msgType, m.licenses, m.msgInfo || m.carTypeName || ""].forEach(function (v) {
        row.insertCell(-1).innerHTML = text(v);
    });
    if (m.msgType === "parkLot") {
        document.getElementById("parkLot").textContent = "区域 " + m.areaId + " 剩余车位 " + m.parkLot;
        return;
    }
    if (m.msgType === "search") return;
    last = m;
    pending = m.parkingMeterId != null ? m : null;
    document.getElementById("current").innerHTML = FIELDS.map(function (f) {
        return "<tr><th>" + f[0] + "</th><td>" + text(m[f[1]]) + "</td></tr>";
    }).join("");
    document.getElementById("pay").disabled = !pending;
    document.getElementById("free").disabled = !pending || m.isFree === 0;
}

function params(m, extra) {
    var p = {clientIp: clientIp, carNumber: m.licenses, carType: m.carType, devIp: m.ipAddress, accDoorId: m.accDoorId};
    Object.keys(extra).forEach(function (k) { p[k] = extra[k]; });
    Object.keys(p).forEach(function (k) { if (p[k] == null) delete p[k]; });
    return p;
}

function settle(url) {
    var m = pending;
    parkPost(url, params(m, {parkParkingMeterId: m.parkingMeterId, checkInTime: m.recordinTime, checkOutTime: m.recordoutTime,
        lastCheckInTime: m.lastTime, receivableAmount: m.amountReceiveble, receiveAmount: m.amountReceiveble,
        discountAmount: m.amountDiscount, haveFees: m.haveFees, allowDiscount: "false"})).then(function (a) { parkDone(a, function () {}); });
    pending = null;
    document.getElementById("pay").disabled = document.getElementById("free").disabled = true;
    return false;
}

function openGrate() {
    var m = last || {};
    parkPost("park_openGrateParkTicketRecord.action", params(m, {inOutState: m.state || "out", isManual: "true"}))
        .then(function (a) { parkDone(a, function () {}); });
    return false;
}

function connect() {
    var ws = new WebSocket((location.protocol === "https:" ? "wss://" : "ws://") + location.host + "${base}/parkChargingWebSocket");
    ws.onopen = function () { document.getElementById("wsState").textContent = "已连接"; };
    ws.onmessage = function (e) { show(JSON.parse(e.data)); };
    ws.onclose = function () {
        document.getElementById("wsState").textContent = "已断开, 重连中";
        setTimeout(connect, 3000);
    };
}
connect();
</script>
<@g.foot/>
