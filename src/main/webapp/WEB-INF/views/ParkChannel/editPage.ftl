<#-- tempParkChannel, restrictVehicleType (车型复选框表 optBox), runningMode; lprCamera: tempParkDeviceIpc1/2;
     accReader: parkAccDoorId, tempParkVidChannel0/1 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign c = tempParkChannel!{} d1 = tempParkDeviceIpc1!{} d2 = tempParkDeviceIpc2!{} av = [[0, "否"], [1, "是"]]>
<@g.head title="通道"/>
<@g.form action="park_editParkChannel.action" back="park_listParkChannel.action" before="joinTypes(this);">
  <@g.hidden "entity.id", c.id!""/>
  <@g.text "名称", "entity.name", c.name!"", "onchange=\"parkCheck(this, 'park_isExistParkChannel.action')\""/>
  <@g.select "状态", "entity.state", c.state!1, [[1, "大车场入口"], [2, "大车场出口"], [3, "小车场入口"], [4, "小车场出口"], [5, "中央收费点"], [6, "中央收费出口"]], "id=\"state\" onchange=\"booths()\""/>
  <p>岗亭 <select name="entity.parkPavilio.id" id="booth"></select></p>
  <@g.select "月租车开闸", "entity.monthCarOpenType", c.monthCarOpenType!2, [[1, "电脑确认开闸"], [2, "直接抬杆"]]/>
  <@g.select "临时车开闸", "entity.tempCarOpenType", c.tempCarOpenType!1, [[1, "电脑确认开闸"], [2, "直接抬杆"]]/>
  <@g.hidden "entity.limitMode", c.limitMode!""/>
  <@g.hidden "entity.pictureCaptureMode", c.pictureCaptureMode!""/>
  <input type="hidden" name="entity.restrictVehicleType" id="restrict">
  <p>限行车型</p>${(restrictVehicleType!)?no_esc}
<#if (runningMode!) == "accReader">
  <p>门 <select name="parkAccDoorId" id="door"><option value=""></option></select></p>
  <#list 0..1 as i><#assign v = .vars["tempParkVidChannel" + i]!{}>
  <p>视频通道 ${i + 1}: 通道号 <input name="parkVidChannelList[${i}].vidChannelId" value="${v.vidChannelId!}" size="4">
    IP <input name="parkVidChannelList[${i}].ipAddress" value="${v.ipAddress!}"> 端口 <input name="parkVidChannelList[${i}].port" value="${v.port!}" size="5">
    用户 <input name="parkVidChannelList[${i}].loginName" value="${v.loginName!}" size="8"> 密码 <input type="password" name="parkVidChannelList[${i}].loginPwd" value="${v.loginPwd!}" size="8">
    <input type="hidden" name="parkVidChannelList[${i}].avoption" value="${v.avoption!0}"></p>
  </#list>
<#else>
  <p>主相机 <select name="parkDeviceIpc1Address" id="ipc1"><option value=""></option></select>
    <@g.hidden "parkDeviceIpc1AddressOld", d1.id!""/> 视频抓拍 <select name="parkDeviceIpc1Avoption" onchange="avUsed(this)"><#list av as o><option value="${o[0]}"<#if (d1.avoption!0) == o[0]> selected</#if>>${o[1]}</option></#list></select></p>
  <p>辅相机 <select name="parkDeviceIpc2Address" id="ipc2"><option value=""></option></select>
    <@g.hidden "parkDeviceIpc2AddressOld", d2.id!""/> 视频抓拍 <select name="parkDeviceIpc2Avoption" onchange="avUsed(this)"><#list av as o><option value="${o[0]}"<#if (d2.avoption!0) == o[0]> selected</#if>>${o[1]}</option></#list></select></p>
</#if>
</@g.form>
<script>
var booth = document.getElementById("booth");
function booths() {
    booth.length = 0;
    parkPost("park_getAllParkPavilioNameJsonDataParkPavilio.action", {channelState: document.getElementById("state").value})
        .then(function (d) { parkOptions(booth, d, "parkPavilioId", "parkPavilioName", "${(c.parkPavilio.id)!}"); });
}
booths();
function joinTypes(f) {
    document.getElementById("restrict").value = Array.prototype.map.call(f.querySelectorAll("input[name=optBox]:checked"), function (b) { return b.value; }).join(",");
}
function avUsed(s) {
    if (s.value == 1) parkPost("park_avoptionUseParkPavilio.action", {AvoptionValue: 1, parkPavilioId: booth.value})
        .then(function (used) { if (used === true) alert("本岗亭已有启用视频抓拍的相机"); });
}
<#if (runningMode!) == "accReader">
parkPost("park_getParkDoorFilterByChannelParkAccDoor.action", {parkAccDoorId: "${parkAccDoorId!-1}"})
    .then(function (d) { parkOptions(document.getElementById("door"), d, "parkAccDoorId", "parkAccDoorName", "${parkAccDoorId!}"); });
<#else>
parkPost("park_getAllParkDevice.action", {count: 1000}).then(function (d) {
    var free = d.rows.filter(function (r) { return !r.parkChannel || String(r.parkChannel.id) === "${c.id!}"; });
    parkOptions(document.getElementById("ipc1"), free, "id", "ipAddress", "${d1.id!}");
    parkOptions(document.getElementById("ipc2"), free, "id", "ipAddress", "${d2.id!}");
});
</#if>
</script>
<@g.foot/>
