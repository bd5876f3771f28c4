<#-- 批量授权 (batchAdd): filterCarNumberIds (已授权车牌的 id, 无时 -1), nousedate (今天).
     many (多车场): 选人员 (ParkPerson 表格; 答给 batchAddAuthorize 的行 id 是人员编号; filterIds 为已选编号, 无时 -1);
     否则选车牌 (ParkCarNumber 表格, filterIds = filterCarNumberIds 与已选车牌 id).
     spaces (显示车位时): 每行须选车位 (parkingSpaceId), 由 ParkParkingSpace 的 filterParkingSpace 选择页回调 parkSpacePicked.
     提交 batchAddAuthorize: selectResult = JSON [{id, parkingSpaceId}], parkAuthorize.parkCarType.id / stratTime / endTime / debt,
     parkEntZoneIds ("ents名称" 以逗号连接). -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#macro batch many spaces>
<@g.head title="批量授权"/>
<script src="${base}/js/park-pickers.js"></script>
<h3>可选${many?then("人员", "车牌")}</h3>
<form id="gridFilter"><#if many>编号 <input name="entity.person.pin"> 姓名 <input name="entity.person.name"><#else>车牌 <input name="entity.carNumber"></#if>
<button>查询</button></form>
<div id="gridOps"><button onclick="choose()">加入已选</button></div>
<table id="grid" border="1" cellspacing="0" cellpadding="3"></table>
<div id="gridPager"></div>
<h3>已选</h3>
<table id="chosen" border="1" cellspacing="0" cellpadding="3"></table>
<form id="editForm" onsubmit="return save(this)">
  <p>车辆类型 <select name="parkAuthorize.parkCarType.id" id="carType"></select></p>
  <p>开始日期 <input type="date" name="parkAuthorize.stratTime" value="${nousedate!}">
    结束日期 <input type="date" name="parkAuthorize.endTime"></p>
  <p>欠款 <input name="parkAuthorize.debt" value="0"></p>
  <p>入口区域</p><div id="ents"></div>
  <input type="hidden" name="parkEntZoneIds"><input type="hidden" name="selectResult">
  <p><button>保存</button> <a href="park_listParkAuthorize.action">返回</a></p>
</form>
<script>
var many = ${many?c}, spaces = ${spaces?c}, chosen = [], picking = -1;
var grid = parkGrid(many ? {entity: "ParkPerson", cols: [["编号", "person.pin"], ["姓名", "person.name"], ["车牌", "getCarNumberByParkPersonId"]],
        params: function () { return {filterIds: keys().join(",") || "-1", cellMethods: "getCarNumberByParkPersonId"}; }}
    : {entity: "ParkCarNumber", cols: [["车牌", "carNumber"], ["卡号", "cardNo"]],
        params: function () { return {filterIds: ["${filterCarNumberIds!-1}"].concat(keys()).join(",")}; }});
parkCarTypes(document.getElementById("carType"));
var entsDiv = document.getElementById("ents");
parkEntrances(entsDiv, []);
function keys() { return chosen.map(function (c) { return c.id; }); }
function choose() {
    document.querySelectorAll("#grid input[name=gridId]:checked").forEach(function (box) {
        var cells = box.closest("tr").cells, id = many ? cells[1].textContent : box.value;
        if (keys().indexOf(id) < 0) chosen.push({id: id, text: cells[1].textContent + " " + cells[2].textContent});
    });
    show();
    grid.reload();
}
function show() {
    document.getElementById("chosen").innerHTML = chosen.map(function (c, i) {
        return "<tr><td>" + parkEsc(c.text) + "</td>" + (spaces ? "<td>" + parkEsc(c.spaceName || "")
            + ' <a href="javascript:pick(' + i + ')">选择车位</a></td>' : "") + '<td><a href="javascript:drop(' + i + ')">移除</a></td></tr>';
    }).join("");
}
function drop(i) { chosen.splice(i, 1); show(); grid.reload(); }
function pick(i) { picking = i; window.open("park_filterParkingSpaceParkParkingSpace.action"); }
function parkSpacePicked(id, name) {
    if (chosen.some(function (c) { return c.spaceId === id; })) { alert(name + " 已选给其他车辆"); return; }
    chosen[picking].spaceId = id;
    chosen[picking].spaceName = name;
    show();
}
function save(f) {
    f.parkEntZoneIds.value = parkEntranceIds(entsDiv);
    if (!chosen.length || !f.parkEntZoneIds.value) { alert("请选择" + (many ? "人员" : "车牌") + "与入口区域"); return false; }
    if (spaces && chosen.some(function (c) { return !c.spaceId; })) { alert("请为每辆车选择车位"); return false; }
    f.selectResult.value = JSON.stringify(chosen.map(function (c) { return spaces ? {id: c.id, parkingSpaceId: c.spaceId} : {id: c.id}; }));
    return parkSubmit(f, "park_batchAddAuthorizeParkAuthorize.action", "park_listParkAuthorize.action");
}
</script>
<@g.foot/>
</#macro>
