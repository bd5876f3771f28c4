<#import "/WEB-INF/views/common/grid.ftl" as g>
<#assign yn=[["true", "是"], ["false", "否"]]>
<@g.head title="车场参数设置"/>
<p id="modelPrompt" hidden>首次使用请选择车场模式:
  <button onclick="setModel('one')">单车位</button> <button onclick="setModel('many')">多车位</button></p>
<@g.form action="park_editParkParkingLotSet.action" back="park_getParamParkParkingLotSet.action">
  <@g.select "车场模式", "parkingLotModel", parkingLotModel!"", [["one", "单车位"], ["many", "多车位"]]/>
  <@g.select "显示车位", "displayParkingSpace", displayParkingSpace!"", yn/>
  <@g.text "公司名称", "companyName", companyName!""/>
  <@g.text "固定车到期提示天数", "fixedCarWarningDay", fixedCarWarningDay!""/>
  <@g.select "入场匹配精度", "entryPrecision", entryPrecision!"", [["0", "全匹配"], ["4", "4位"], ["5", "5位"], ["6", "6位"]]/>
  <@g.text "默认车牌前缀", "defaultPlate", defaultPlate!""/>
  <p>照片保存路径 <input name="photoSavePath" value="${(photoSavePath!)}"> <button type="button" onclick="disk()">检查磁盘</button> <span id="diskMsg"></span></p>
  <@g.text "照片保存天数", "photoSaveDays", photoSaveDays!""/>
  <@g.text "专用车辆类型 (id, 逗号分隔)", "parkCarTypeIds", parkCarTypeIds!""/>
  <@g.select "车券消费折扣", "consumptionDiscount", consumptionDiscount!"", yn/>
  <@g.select "固定车可重复入场", "fixedCarGoMore", fixedCarGoMore!"", yn/>
  <@g.select "临时车可重复入场", "temporaryCarGoMore", temporaryCarGoMore!"", yn/>
  <@g.select "打印小票", "printReceipts", printReceipts!"", yn/>
  <@g.select "固定车过期转临时车", "fixedIntoTemporary", fixedIntoTemporary!"", yn/>
  <@g.select "固定车过期按临时车收费", "fixedFeeScale", fixedFeeScale!"", yn/>
  <@g.select "固定车过期计入统计", "fixedStatistical", fixedStatistical!"", yn/>
  <@g.select "交接班", "shift", shift!"", yn/>
  <@g.select "无入场记录出场", "manualProcess", manualProcess!"", [["free", "免费"], ["other", "手动处理"]]/>
  <@g.select "无入场记录收费", "chargeOpen", chargeOpen!"", [["0", "否"], ["1", "是"]]/>
  <@g.text "未出场记录关闭天数", "notAppearDay", notAppearDay!""/>
  <@g.text "自定义币种", "customCurrency", customCurrency!""/>
  <@g.text "区号 (显示屏文字方向)", "viewCode", viewCode!""/>
  <@g.text "支付服务器域名", "wxDomain", domain!""/>
  <p><button type="button" onclick="qrCode()">二维码</button> <span id="qrMsg"></span></p>
<#if (runMode!) == "accReader">
  <@g.text "通行密码", "pass", pass!""/>
  <@g.text "抬杆/降杆间隔 (秒)", "openInterval", openInterval!""/>
<#else>
  <p><label><input type="checkbox" name="onlineFlag" value="0"<#if (onlineFlag!) == "0"> checked</#if>> 在线模式</label>
    (勾选时保存下面的等待时间与记录精度, 不勾选时保存显示与语音设置)</p>
  <@g.text "单通道等待时间", "oneChannelWaitTime", oneChannelWaitTime!""/>
  <@g.text "普通模式等待时间", "normalModelWaitTime", normalModelWaitTime!""/>
  <@g.select "出场匹配精度", "recordPrecision", recordPrecision!"", [["0", "全匹配"], ["4", "4位"], ["5", "5位"], ["6", "6位"]]/>
  <@g.select "显示停车场余位", "showParkingLot", showParkingLot!"", yn/>
  <@g.select "显示小车场余位", "showSmallParkingLot", showSmallParkingLot!"", yn/>
  <@g.select "播报车牌", "vioceCarNumber", vioceCarNumber!"", yn/>
  <@g.select "播报省份", "vioceProvince", vioceProvince!"", yn/>
  <@g.text "第一行显示颜色", "firstLineDisplayColor", firstLineDisplayColor!""/>
  <@g.text "第二行显示颜色", "secondLineDisplayColor", secondLineDisplayColor!""/>
</#if>
</@g.form>
<script>
parkPost("park_isModelExistParkAuthorize.action").then(function (exists) { document.getElementById("modelPrompt").hidden = exists === true; });
function setModel(m) { parkPost("park_setParkingLotModelParkAuthorize.action", {parkingLotModel: m}).then(function (a) { parkDone(a, location.href); }); }
function disk() {
    parkPost("park_getDiskInfoParkParkingLotSet.action", {disk: document.getElementsByName("photoSavePath")[0].value})
        .then(function (d) { document.getElementById("diskMsg").textContent = d.message || (d.validator ? "可用" : ""); });
}
function qrCode() {
    parkPost("park_createQRCodeParkParkingLotSet.action").then(function (a) { document.getElementById("qrMsg").textContent = a.msg || a.ret; });
}
</script>
<@g.foot/>
