<#-- 授权 (getById): tempParkAuthorize (编辑时), parkEntData ("ents名称^名称^," 已授权的入口区域), isEditPage, isTempEditPage
     ("true": 临时车授权), editPage, nousedate (今天). 固定车 → edit: parkAuthorize.* 字段, 新增时人员编号 parkAuthorizePerson,
     编辑时 editPersonId, 入口区域 parkEntZoneIds ("ents名称" 以逗号连接); 新增前以 isExist 查车牌是否已授权.
     临时车 (isTempEditPage 或 ?temp=1) → editTemp: entity.id, entity.registerTime 与 parkEntZoneIds. -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign a = tempParkAuthorize!{} edit = (isEditPage!"") == "true"
    temp = (isTempEditPage!"") == "true" || (Parameters.temp!"") != ""
    pin = (a.parkPerson.person.pin)!"" ents = []>
<#list (parkEntData!"")?split(",") as x><#if x?contains("^")><#assign ents = ents + [x?keep_before("^")]></#if></#list>
<#function day d><#return d?is_date_like?then(d?string("yyyy-MM-dd"), "")></#function>
<@g.head title=temp?then("临时车授权", "授权车")/>
<script src="${base}/js/park-pickers.js"></script>
<#if temp>
<@g.form action="park_editTempParkAuthorize.action" back="park_listParkAuthorize.action" before="if (!ents(this)) return false;">
  <@g.hidden "entity.id", a.id!""/>
  <@g.hidden "entity.registerTime", a.registerTime!""/>
  <p>临时车可进出的入口区域</p><div id="ents"></div>
  <input type="hidden" name="parkEntZoneIds">
</@g.form>
<#else>
<form id="editForm" onsubmit="return save(this)">
  <@g.hidden "parkAuthorize.id", a.id!""/>
  <@g.hidden "parkAuthorize.registerTime", a.registerTime!""/>
  <@g.hidden "parkAuthorize.cardNumberId", a.cardNumberId!""/>
  <@g.hidden "parkAuthorize.parkFixedCharge.id", (a.parkFixedCharge.id)!""/>
<#if edit>
  <p>人员 ${(a.parkPerson.person.name)!} (${pin})<input type="hidden" name="editPersonId" value="${pin}"></p>
<#else>
  <p>人员 <input id="who" placeholder="姓名或编号"> <select name="parkAuthorizePerson" id="pin" onchange="plates()"></select></p>
</#if>
  <p>车牌 <select name="parkAuthorize.parkCarNumber.id" id="plate"><option value=""></option></select> (多车场模式按人员授权, 可不选)</p>
  <p>车辆类型 <select name="parkAuthorize.parkCarType.id" id="carType"></select></p>
  <p>开始日期 <input type="date" name="parkAuthorize.stratTime" value="${(day(a.stratTime!"") == "")?then(nousedate!"", day(a.stratTime!""))}">
    结束日期 <input type="date" name="parkAuthorize.endTime" value="${day(a.endTime!"")}"></p>
  <p>欠款 <input name="parkAuthorize.debt" value="${a.debt!0}"></p>
  <p>车位 <span id="spaceName">${(a.parkParkingSpace.spaceName)!}</span>
    <input type="hidden" name="parkAuthorize.parkParkingSpace.id" id="space" value="${(a.parkParkingSpace.id)!}">
    <a href="javascript:window.open('park_filterParkingSpaceParkParkingSpace.action')">选择车位</a> (显示车位时)</p>
  <p>入口区域</p><div id="ents"></div>
  <input type="hidden" name="parkEntZoneIds">
  <p><button>保存</button> <a href="javascript:history.back()">返回</a></p>
</form>
</#if>
<script>
var entsDiv = document.getElementById("ents");
parkEntrances(entsDiv, [<#list ents as x>"${x?js_string?no_esc}"<#sep>, </#list>]);
function ents(f) {
    f.parkEntZoneIds.value = parkEntranceIds(entsDiv);
    if (!f.parkEntZoneIds.value) alert("请选择入口区域");
    return !!f.parkEntZoneIds.value;
}
<#if !temp>
parkCarTypes(document.getElementById("carType"), "${(a.parkCarType.id)!}");
function plates() {
    var s = document.getElementById("plate");
    s.length = 1;
<#if edit>
    parkXmlOptions(s, "park_getSearchCarNumberParkCarNumber.action", {pinEdit: "${pin?js_string?no_esc}"}, "${(a.parkCarNumber.id)!}");
<#else>
    parkXmlOptions(s, "park_getSearchCarNumberParkCarNumber.action", {pin: document.getElementById("pin").value});
</#if>
}
<#if edit>plates();<#else>parkPersonPicker(document.getElementById("who"), document.getElementById("pin"), plates);</#if>
function parkSpacePicked(id, name) {
    document.getElementById("space").value = id;
    document.getElementById("spaceName").textContent = name;
}
function save(f) {
    if (!ents(f)) return false;
    // 未选的车牌与车位不提交 (空 id 会成为无 id 的关联对象)
    ["plate", "space"].forEach(function (i) { var x = document.getElementById(i); x.disabled = !x.value; });
    var plate = document.getElementById("plate").value;
    var go = function () {
        parkSubmit(f, "park_editParkAuthorize.action", "park_listParkAuthorize.action");
        ["plate", "space"].forEach(function (i) { document.getElementById(i).disabled = false; });
    };
    if (${edit?c} || !plate) go();
    else parkPost("park_isExistParkAuthorize.action", {parkCarNumber: plate}).then(function (r) {
        if (r && r.data === true) { alert("该车牌已授权"); document.getElementById("plate").disabled = false; } else go();
    });
    return false;
}
</#if>
</script>
<@g.foot/>
