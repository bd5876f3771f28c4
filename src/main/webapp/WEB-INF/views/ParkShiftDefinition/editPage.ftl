<#-- ParkShiftDefinition (编辑时), parkPavilioData ("id^名称^,"); 时间以 startTime / endTime (HH:mm:ss) 提交 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign s = ParkShiftDefinition!{} boothId = (parkPavilioData!"")?split("^")[0]>
<@g.head title="班次"/>
<@g.form action="park_editParkShiftDefinition.action" back="park_listParkShiftDefinition.action">
  <@g.hidden "entity.id", s.id!""/>
  <@g.text "名称", "entity.name", s.name!"", "id=\"name\" onchange=\"nameFree()\""/>
  <p>岗亭 <select name="entity.parkPavilio.id" id="booth" onchange="nameFree()"></select></p>
  <@g.text "开始时间", "startTime", (s.startTime?string("HH:mm:ss"))!"08:00:00"/>
  <@g.text "结束时间", "endTime", (s.endTime?string("HH:mm:ss"))!"20:00:00"/>
  <@g.select "跨天", "entity.crossDay", s.crossDay!0, [[0, "否"], [1, "是"]]/>
</@g.form>
<script>
var booth = document.getElementById("booth"), nm = document.getElementById("name");
parkPost("park_getFieldTreeJsonParkPavilio.action").then(function (d) { parkOptions(booth, d.item, "id", "text", "${boothId}"); });
function nameFree() {
    if (nm.value !== nm.defaultValue) parkPost("park_isNotExistParkShiftDefinition.action", {pavilioId: booth.value, shiftDefinitionName: nm.value})
        .then(function (free) { if (free === false) alert(nm.value + " 已存在"); });
}
</script>
<@g.foot/>
