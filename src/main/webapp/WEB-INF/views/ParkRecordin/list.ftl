<#-- 场内车辆 (在场的入场记录): park_getAllParkRecordin.action 的 ParkRecordinReport 行; 入场时间起止必填 -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="场内车辆" entity="ParkRecordin" required=["entity.checkInTime", "filter:checkInTime"]
    filters=[["entity.carNumber", "车牌"], ["entity.userName", "人员"], ["entity.parkingLotId", "停车场ID"], ["entiy.parkingAreaId", "区域ID"],
             ["entity.checkInTime", "入场时间", "yyyy-MM-dd HH:mm:ss"], ["filter:checkInTime", "至", "yyyy-MM-dd HH:mm:ss"]]>
parkRange("entity.checkInTime", "filter:checkInTime", 30);
var grid = parkGrid({entity: "ParkRecordin", rowOps: [["删除", function (x) { return "javascript:removeEntry(" + x.id + ")"; }]],
    cols: [["车牌", "carNumber"], ["卡号", "cardNumber"], ["车类型", "carTypeName"], ["人员", "userName"],
    ["入场时间", "checkInTime"], ["通道", "channelName"], ["区域", "parkingAreaName"],
    ["通道状态", parkLabel(PARK_CHANNEL_STATES, "channelState")], ["事件", parkLabel(PARK_EVENT_TYPES, "eventType")],
    ["照片", function (x) { return '<a href="park_getPhotoPathInParkRecordin.action?id=' + x.id + '">查看</a>'; }]]});
/** 删除一条在场记录 (车已不在场, 如误识别的入场) */
function removeEntry(id) {
    if (confirm("确定删除?")) parkPost("park_restoreDataParkRecordin.action", {recordinId: id}).then(function (a) { parkDone(a, grid.reload); });
}
</@r.page>
