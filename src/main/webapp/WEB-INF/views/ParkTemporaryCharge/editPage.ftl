<#-- parkCarTypeList (临时车类), parkParkingLotData ("id^名称^,"), parkChargeMode (1 按时段 / 2 按周期),
     parkTemporaryChargeExtendByTimeList / ByCycleList: 收费明细行 (parkTemporaryChargeExtendByTime[i].x / ...ByCycle[i].x) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign yn = [[0, "否"], [1, "是"]] lotId = (parkParkingLotData!"")?split("^")[0]>
<#macro rows list prefix cols>
<table border="1" cellspacing="0" id="${prefix}"><tr><#list cols as c><th>${c[1]}</th></#list></tr>
<#list list as x><tr><#list cols as c><#assign v = x[c[0]]!""><td><input name="${prefix}[${x?index}].${c[0]}" size="8" value="${v?is_date_like?then(v?string("HH:mm:ss"), g.str(v))}"></td></#list></tr></#list>
</table><button type="button" onclick="addRow('${prefix}')">加一行</button>
</#macro>
<#assign money = [["firstUnitTime", "首段分钟"], ["firstTimeCharge", "首段金额"], ["unitTime", "单位分钟"], ["unitTimeCharge", "单位金额"], ["maximumCharge", "最高收费"], ["payPerView", "按次(1)"]]>
<@g.head title="临时车收费标准"/>
<@g.form action="park_editParkTemporaryCharge.action" back="park_listParkTemporaryCharge.action">
  <@g.hidden "entity.id", (entity.id)!""/>
  <@g.text "名称", "entity.name", (entity.name)!""/>
  <p>车辆类型 <select name="entity.parkCarType.id" id="carType"><#list parkCarTypeList as t><option value="${t.id}"<#if t.id == (entity.parkCarType.id)!-1> selected</#if>>${t.name}</option></#list></select></p>
  <p>停车场 <select name="entity.parkParkingLot.id" id="lot" onchange="usedTypes()"></select></p>
  <@g.select "收费方式", "entity.chargeMode", parkChargeMode!1, [[1, "按时段"], [2, "按周期"]]/>
  <@g.text "免费分钟", "entity.freeMinutes", (entity.freeMinutes)!0/>
  <@g.select "超出免费时间后含免费时间", "entity.includingFlag", (entity.includingFlag)!0, yn/>
  <@g.select "跨时段分段计费", "entity.bestraddleTime", (entity.bestraddleTime)!0, yn/>
  <@g.select "每周期都免费", "entity.cysFreeminute", (entity.cysFreeminute)!0, yn/>
  <@g.select "按 24 小时滚动计天", "entity.enableScrollingBilling", (entity.enableScrollingBilling)!0, yn/>
  <@g.text "每日最高收费", "entity.maxfeePreday", (entity.maxfeePreday)!0/>
  <p>按时段收费明细 (时间 HH:mm:ss)</p>
  <@rows parkTemporaryChargeExtendByTimeList, "parkTemporaryChargeExtendByTime", [["startTime", "开始"], ["endTime", "结束"], ["crossDay", "跨天(1)"]] + money/>
  <p>按周期收费明细</p>
  <@rows parkTemporaryChargeExtendByCycleList, "parkTemporaryChargeExtendByCycle", [["hourLong", "周期小时"]] + money/>
</@g.form>
<p>试算: 入场 <input id="tin" value="2024-01-01 08:00:00"> 出场 <input id="tout" value="2024-01-01 12:00:00">
  <button onclick="tryFee()">保存并试算</button> <span id="fee"></span></p>
<script>
var lot = document.getElementById("lot");
parkPost("park_getAllParkParkingLot.action", {count: 1000}).then(function (d) { parkOptions(lot, d.rows, "id", "name", "${lotId}"); usedTypes(); });
function usedTypes() {
    parkPost("park_getCarTypeListByLotParkTemporaryCharge.action", {parkingLotId: lot.value}).then(function (d) {
        var used = d.carTypeList.map(function (x) { return String(x.carTypeId); });
        Array.prototype.forEach.call(document.getElementById("carType").options, function (o) {
            o.disabled = used.indexOf(o.value) >= 0 && !o.selected;
        });
    });
}
function addRow(prefix) {
    var t = document.getElementById(prefix), n = t.rows.length - 1, r = t.rows[n].cloneNode(true);
    r.querySelectorAll("input").forEach(function (i) { i.name = i.name.replace(/\[\d+\]/, "[" + n + "]"); i.value = ""; });
    t.tBodies[0].appendChild(r);
}
function tryFee() {
    var f = document.getElementById("editForm"), p = new URLSearchParams(new FormData(f));
    p.set("isTestSubmit", "true");
    parkPost("park_editParkTemporaryCharge.action", p).then(function (a) {
        if (a.ret !== "isTestSubmit") return parkDone(a);
        if (!f["entity.id"]) f.insertAdjacentHTML("afterbegin", '<input type="hidden" name="entity.id" value="' + a.msg + '">');
        parkPost("park_testTemporaryChargeParkTemporaryCharge.action", {carType: document.getElementById("carType").value, parkingLot: lot.value,
            checkInTime: document.getElementById("tin").value, checkOutTime: document.getElementById("tout").value})
            .then(function (d) { document.getElementById("fee").textContent = "应收 " + d.testMoney; });
    });
}
</script>
<@g.foot/>
