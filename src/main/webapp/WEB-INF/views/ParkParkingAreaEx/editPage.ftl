<#-- 也由 ParkParkingArea/editPage.ftl 引入. parkParkingLotData / parkParkingAreaData: "id^名称^," -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign areaEntity = areaEntity!"ParkParkingAreaEx">
<#assign lotId = (parkParkingLotData!"")?split("^")[0] parentId = (parkParkingAreaData!"")?split("^")[0]>
<@g.head title="停车区域"/>
<@g.form action="park_edit${areaEntity}.action" back="park_list${areaEntity}.action">
  <@g.hidden "entity.id", (entity.id)!""/>
  <@g.text "名称", "entity.name", (entity.name)!""/>
  <@g.text "车位数", "entity.parkingLot", (entity.parkingLot)!""/>
  <@g.select "类型", "entity.areaType", (entity.areaType)!"", [[0, "大车场"], [1, "小车场"]]/>
  <p>停车场 <select name="entity.parkParkingLot.id" id="lot" onchange="areas()"></select></p>
  <p>所属大车场 (小车场) <select name="parkParkingAreaParent" id="parent"><option value=""></option></select></p>
  <@g.text "备注", "entity.remark", (entity.remark)!""/>
</@g.form>
<script>
var lot = document.getElementById("lot"), parent = document.getElementById("parent");
parkPost("park_getAllParkParkingLot.action", {count: 1000}).then(function (d) { parkOptions(lot, d.rows, "id", "name", "${lotId}"); areas(); });
function areas() {
    parent.length = 1;
    parkPost("park_getFieldTreeJsonParkParkingArea.action", {parkParkingLotId: lot.value})
        .then(function (d) { parkOptions(parent, (d.item || []).filter(function (x) { return x.id != "${(entity.id)!}"; }), "id", "text", "${parentId}"); });
}
</script>
<@g.foot/>
