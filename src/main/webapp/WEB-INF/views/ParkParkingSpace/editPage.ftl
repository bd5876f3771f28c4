<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="添加车位"/>
<@g.form action="park_editParkParkingSpace.action" back="park_listParkParkingSpace.action">
  <p>区域 <select name="parkingAreaId" id="area"></select></p>
  <@g.text "车位前缀", "parkingSpacePrefix"/>
  <@g.text "起始编号", "parkingSpaceStart", "001"/>
  <@g.text "数量", "parkingSpaceTotal", "1"/>
</@g.form>
<script>
parkPost("park_getParkingJsonParkParkingAreaEx.action").then(function (d) { parkOptions(document.getElementById("area"), d, "parkAreaId", "parkAreaName"); });
</script>
<@g.foot/>
