<#-- parkBlackWhite (编辑时), parkPlateNumber (去掉地区前缀的车牌). 提交 entity.carNumber = 前缀 + 号码 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign b = parkBlackWhite!{}>
<@g.head title="黑白名单"/>
<@g.form action="park_editParkBlackWhite.action" back="park_listParkBlackWhite.action" before="joinPlate(this);">
  <@g.hidden "entity.id", b.id!""/>
  <input type="hidden" name="entity.carNumber" id="carNumber" value="${(b.carNumber!)}">
  <p>车牌 <input name="entity.carArea" id="carArea" value="${(b.carArea!)}" size="3"> <input id="plate" value="${(parkPlateNumber!)}" onchange="plateFree()"></p>
  <@g.select "类型", "entity.state", b.state!1, [[1, "黑名单"], [0, "白名单"]]/>
  <@g.text "开始时间", "entity.stratTime", b.stratTime!""/>
  <@g.text "结束时间", "entity.endTime", b.endTime!""/>
</@g.form>
<script>
function joinPlate(f) { document.getElementById("carNumber").value = document.getElementById("carArea").value + document.getElementById("plate").value; }
function plateFree() {
    var n = document.getElementById("carArea").value + document.getElementById("plate").value;
    if (n !== "${(b.carNumber!)?js_string?no_esc}") parkPost("park_isExistParkBlackWhite.action", {name: n}).then(function (free) { if (free === false) alert(n + " 已存在"); });
}
</script>
<@g.foot/>
