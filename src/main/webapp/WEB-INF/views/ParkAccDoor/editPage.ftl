<#-- parkAccDoor (新增时无). 门与门禁设备为门禁模块的 id; existDoors: 已添加的门 id (getExistDoorIds) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign d = parkAccDoor!{}>
<@g.head title="门禁读头"/>
<@g.form action="park_editParkAccDoor.action" back="park_listParkAccDoor.action">
  <@g.hidden "entity.id", d.id!""/>
  <@g.text "名称", "entity.name", d.name!""/>
  <@g.text "门 id", "entity.doorId", d.doorId!""/> <p id="existDoors"></p>
  <@g.text "门禁设备 id", "entity.deviceId", d.deviceId!""/>
  <@g.hidden "entity.status", d.status!""/>
  <@g.hidden "entity.parkChannel.id", (d.parkChannel.id)!""/>
</@g.form>
<script>
parkPost("park_getExistDoorIdsParkAccDoor.action").then(function (a) { document.getElementById("existDoors").textContent = "已添加的门: " + a.msg; });
</script>
<@g.foot/>
