<#--
  收费岗亭页 (park_listParkTicketRecord.action). 岗亭按浏览器的 IP 识别 (同 util.ParkGetLocalIpAddrUtil: 环回 IPv6 记为
  127.0.0.1, ::ffff:a.b.c.d 取 IPv4). 连 WebSocket /parkChargingWebSocket: 服务端把每条 CheckOutInfo JSON 推给所有页面,
  本页只显示 pavilioIP 为本岗亭 (或未指定岗亭) 的消息. 带 parkingMeterId 的消息 (待收费) 可 "收费放行"
  (park_saveRecordParkTicketRecord.action) 或 "免费放行" (park_freeChargeParkTicketRecord.action); "开闸" 用最近一条消息的
  设备 (park_openGrateParkTicketRecord.action, 人工开闸). 请求都带 clientIp = 本岗亭 IP.
  "处理" 一行按当前消息可用: direct (待确认入场) 确认入场 (park_confirmParkRecordin.action); 待确认或入口提示的消息纠正车牌后重新入场
  (park_manualCorrectParkRecordin.action); check (无入场记录/未识别) 无记录放行 (park_unMatchOutProcessParkRecordout.action,
  可填金额), 或查找入场记录 (park_getRecordinInfoParkRecordin.action) 后纠正车牌出场 (park_manualCorrectParkRecordout.action);
  待收费的免费分钟、改车类型、撤销出场 (park_freeMinutes/changeCarType/restoreDataParkRecordout.action, 车道为计费通道).
  人工入场/出场在所选的本岗亭车道: 有相机的车道用 park_editParkRecordin/out.action, 否则 (门禁模式) vehicleRecordin/out.
  "中央收费" 在所选的中央收费点车道 (状态 5) 为车牌计费 (park_carCenterChargeParkRecordout.action), 推来的 centerCharge
  消息再 "收费放行"; 缴费后在中央收费出口 (状态 6) 出场.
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
<p>车牌 <input id="plate" size="10"> 车道 <select id="lane"></select> 备注 <input id="remark" size="10">
<button onclick="return byHand('in')">人工入场</button> <button onclick="return byHand('out')">人工出场</button>
<button onclick="return centerCharge()">中央收费</button></p>
<p>处理:
<button id="confirmIn" onclick="return confirmIn()" disabled>确认入场</button>
<button id="correctIn" onclick="return correctIn()" disabled>纠正车牌入场</button>
<button id="unmatched" onclick="return unmatched()" disabled>无记录放行</button> 金额 <input id="amount" size="5">
<button id="findIn" onclick="return findEntries()" disabled>查找入场记录</button> <select id="entries"></select>
<button id="correctOut" onclick="return correctOut()" disabled>纠正车牌出场</button>
| 分钟 <input id="minutes" size="4"> <button id="freeMin" onclick="return freeMinutes()" disabled>免费分钟</button>
<select id="carTypes"></select> <button id="changeType" onclick="return changeCarType()" disabled>改车类型</button>
<button id="restore" onclick="return restore()" disabled>撤销出场</button></p>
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
    if (m.licenses && m.licenses !== "Empty") document.getElementById("plate").value = m.licenses;
    var lane = lanes.filter(function (l) { return m.ipAddress && l.ip === m.ipAddress; })[0];
    if (lane) document.getElementById("lane").value = lane.id;
    enable({confirmIn: m.msgType === "direct", correctIn: (m.msgType === "direct" || m.msgType === "warning" && m.state === "in") && !!m.ipAddress,
        unmatched: m.msgType === "check", findIn: m.msgType === "check", freeMin: !!pending, changeType: !!pending, restore: !!pending});
}

/** "处理" 的按钮: on 中为真的可用, 其余不可用 */
function enable(on) {
    ["confirmIn", "correctIn", "unmatched", "findIn", "correctOut", "freeMin", "changeType", "restore"].forEach(function (id) {
        document.getElementById(id).disabled = !on[id];
    });
}

function val(id) {
    return document.getElementById(id).value.trim();
}

/** 本岗亭的车道 {id, name, state, ip (车道相机, 门禁模式为空)} */
var lanes = [];
Promise.all([parkPost("park_getAllParkChannel.action", {count: 1000}), parkPost("park_getAllParkDevice.action", {count: 1000})])
    .then(function (d) {
        lanes = d[0].rows.filter(function (c) { return c.parkPavilio && c.parkPavilio.ipAddress === clientIp; }).map(function (c) {
            var cam = d[1].rows.filter(function (x) { return x.parkChannel && x.parkChannel.id === c.id; })[0];
            return {id: c.id, name: c.name, state: c.state, ip: cam ? cam.ipAddress : ""};
        });
        parkOptions(document.getElementById("lane"), lanes, "id", "name");
    });
parkPost("park_getChangeCarTypeParkCarType.action", {clientIp: clientIp})
    .then(function (d) { parkOptions(document.getElementById("carTypes"), d.item, "id", "text"); });

function post(url, p, back) {
    parkPost(url, p).then(function (a) { parkDone(a, back || function () {}); });
    enable({});
    return false;
}

function confirmIn() {
    return post("park_confirmParkRecordin.action", params(last, {carNumber: val("plate"), photoPathIn: last.photoPath}));
}

function correctIn() {
    return post("park_manualCorrectParkRecordin.action", {firCorrectNumber: "", secCorrectNumber: val("plate"),
        phoPath: last.photoPath || "", devIp: last.ipAddress});
}

function unmatched() {
    var m = last, p = params(m, {paIp: clientIp, unMatchCarNumber: val("plate"), phoPath: m.photoPath});
    if (val("amount")) p.amount = val("amount");
    parkPost("park_unMatchOutProcessParkRecordout.action", p).then(function (a) {
        if (!parkDone(a, function () {})) return;
        if (a.free === "true") alert("已放行, 收费 " + a.amount);
        else { alert("未放行: 需收费 " + a.amount + ", 填金额后再放行"); enable({unmatched: true, findIn: true}); }
    });
    enable({});
    return false;
}

function findEntries() {
    var sel = document.getElementById("entries");
    sel.length = 0;
    parkPost("park_getRecordinInfoParkRecordin.action", {outCarNumber: val("plate"), pavilioIp: clientIp,
        deviceIp: last.ipAddress || "", accDoorId: last.accDoorId || ""}).then(function (list) {
        (list || []).forEach(function (r) {
            sel.add(new Option([r.carNumber, r.checkInTime, r.channel].join(" "), String(r.id)));
        });
        if (!sel.length) alert("没有入场记录");
        enable({unmatched: true, findIn: true, correctOut: sel.length > 0});
    });
    return false;
}

function correctOut() {
    return post("park_manualCorrectParkRecordout.action", params(last, {firCorrectNumber: "", secCorrectNumber: val("plate"),
        paIp: clientIp, phoPath: last.photoPath, recordinId: val("entries")}));
}

function selectedLane() {
    return lanes.filter(function (l) { return String(l.id) === val("lane"); })[0];
}

function byHand(way) {
    var lane = selectedLane();
    if (!lane || !val("plate")) { alert("填车牌, 选车道"); return false; }
    var entity = way === "in" ? "ParkRecordin" : "ParkRecordout";
    if (lane.ip) {
        return post("park_edit" + entity + ".action", {parkCarProvince: "", parkPlateNumber: val("plate"), devIp: lane.ip,
            channelId: lane.id, remark: val("remark"), photoName: ""});
    }
    return post("park_vehicle" + (way === "in" ? "Recordin" : "Recordout") + entity + ".action", {parkCarProvinceTemp: "",
        parkPlateNumberTemp: val("plate"), channelNameTemp: lane.id, photoNameTemp: ""});
}

function centerCharge() {
    var lane = selectedLane();
    if (!lane || lane.state !== 5 || !val("plate")) { alert("填车牌, 选中央收费点车道"); return false; }
    return post("park_carCenterChargeParkRecordout.action", {centerPaymentChannelId: lane.id, firNumber: "", secNumber: val("plate"),
        pavilioIP: clientIp});
}

/** 待收费出场的重算 (计费通道为所选车道); 免费分钟在免费时间内时只答 isFree */
function recount(url, extra) {
    var m = pending;
    pending = null;
    document.getElementById("pay").disabled = document.getElementById("free").disabled = true;
    return post(url, params(m, Object.assign({parkParkingMeterId: m.parkingMeterId, centerPaymentChannelId: val("lane"),
        photoName: m.photoPath, remark: val("remark")}, extra)), function (a) {
        if (a && a.isFree) { alert("在免费时间内, 可免费放行"); show(m); }
    });
}

function freeMinutes() {
    return recount("park_freeMinutesParkRecordout.action", {minutes: val("minutes"), carTypeId: pending.carType,
        checkInTime: pending.recordinTime, checkOutTime: pending.recordoutTime});
}

function changeCarType() {
    return recount("park_changeCarTypeParkRecordout.action", {carType: val("carTypes")});
}

function restore() {
    return recount("park_restoreDataParkRecordout.action", {});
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
