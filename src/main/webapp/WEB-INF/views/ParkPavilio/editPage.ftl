<#-- tempParkPavilio: 编辑的岗亭; tempLocalHost: 其 IP, 新增时为客户端 IP. 出入口从 App 接口 /api/v1/getParkEntranceArea 取 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign p = tempParkPavilio!{} yn = [[0, "否"], [1, "是"]]>
<@g.head title="岗亭"/>
<@g.form action="park_editParkPavilio.action" back="park_listParkPavilio.action">
  <@g.hidden "entity.id", p.id!""/>
  <@g.text "名称", "entity.name", p.name!"", "onchange=\"parkCheck(this, 'park_isExistParkPavilio.action')\""/>
  <@g.text "IP 地址", "entity.ipAddress", tempLocalHost!"", "onchange=\"parkCheck(this, 'park_isExistParkPavilio.action')\""/>
  <p>出入口 <select name="entity.parkEntranceArea.id" id="ent" onchange="showLot()"></select> <span id="lotInfo"></span></p>
  <@g.select "临时车免费", "entity.temporaryCarFree", p.temporaryCarFree!0, yn/>
  <@g.select "补录", "entity.replacement", p.replacement!0, yn/>
  <@g.select "手动开闸", "entity.opengagebyhandFlag", p.opengagebyhandFlag!0, yn/>
  <@g.select "临时车快速出场", "entity.tempcarQuickoutFlag", p.tempcarQuickoutFlag!0, yn/>
  <@g.select "单通道", "entity.onechannelFlag", p.onechannelFlag!0, yn/>
  <@g.select "宽通道", "entity.widechannelFlag", p.widechannelFlag!0, yn/>
  <@g.select "自定义显示端口", "entity.customDisplayPort", p.customDisplayPort!0, yn/>
  <@g.select "指纹验证", "entity.fingerVerificationflag", p.fingerVerificationflag!0, yn/>
  <@g.select "以上开关应用于", "applyTo", 0, [[0, "仅本岗亭"], [1, "本停车场所有岗亭"], [3, "本出入口所有岗亭"], [2, "所有岗亭"]]/>
</@g.form>
<script>
var ent = document.getElementById("ent"), oldEnt = "${(p.parkEntranceArea.id)!}";
fetch("${base}/api/v1/getParkEntranceArea", {method: "POST", headers: {"Content-Type": "application/json"}, body: '{"pageSize": 1000}'})
    .then(function (r) { return r.json(); })
    .then(function (d) { parkOptions(ent, d.data.rows, "parkEntranceAreaId", "parkEntranceAreaName", oldEnt); showLot(); });
function showLot() {
    parkPost("park_showParkingInfoParkPavilio.action", {parkEntranceAreaId: ent.value, parkEntranceAreaOldId: oldEnt}).then(function (d) {
        if (d.allowChg === false) { alert("不能改到其他类型 (大/小车场) 的出入口"); ent.value = oldEnt; return; }
        document.getElementById("lotInfo").textContent = d.ParkingLotName + " / " + d.ParkingAreaName;
    });
}
</script>
<@g.foot/>
