<#-- 车辆表单 (editPage 与 addCarNumber 共用): 提交 personPin, entity.id, entity.carNumber (省份 + 号码; zh_CN 时 edit 取首字为
     省份), entity.parkingLot (车位名称, 原样带回), entity.cardNo (getCardByPin 列出该人员未绑定的卡与本车的卡 cardNoOld); 车牌改动时以 isExist 查重 (答 false 为已有) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#macro form e pin plateNumber>
<@g.form action="park_editParkCarNumber.action" back="park_listParkCarNumber.action" before="joinPlate(this);">
  <@g.hidden "entity.id", e.id!""/>
  <@g.hidden "entity.parkingLot", e.parkingLot!""/>
  <#nested>
  <p>车牌 <input id="area" size="2" value="${(e.carArea!)}"> <input id="num" value="${plateNumber}" onchange="checkPlate()">
    <input type="hidden" name="entity.carNumber" id="plate" value="${(e.carNumber!)}"></p>
  <p>卡号 <select name="entity.cardNo" id="card"><option value=""></option></select></p>
</@g.form>
<script src="${base}/js/park-pickers.js"></script>
<script>
var oldPlate = "${(e.carNumber!)?js_string?no_esc}";
function joinPlate(f) {
    document.getElementById("plate").value = document.getElementById("area").value.trim() + document.getElementById("num").value.trim();
}
function checkPlate() {
    joinPlate();
    var p = document.getElementById("plate").value;
    if (p !== oldPlate) parkPost("park_isExistParkCarNumber.action", {carNumber: p}).then(function (free) { if (free === false) alert(p + " 已存在"); });
}
function cards(pin) {
    var card = document.getElementById("card");
    card.length = 1;
    if (pin) parkXmlOptions(card, "park_getCardByPinParkPerson.action", {pin: pin, cardNoOld: "${(e.cardNo!)?js_string?no_esc}"}, "${(e.cardNo!)?js_string?no_esc}");
}
cards("${pin?js_string?no_esc}");
</script>
</#macro>
