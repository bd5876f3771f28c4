<#-- 出场记录: park_getAllParkRecordout.action 的 ParkRecordoutReport 行; 出场时间起止必填 -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="出场记录" entity="ParkRecordout" required=["entity.checkOutTime", "filter:checkOutTime"]
    filters=[["entity.carNumber", "车牌"], ["entity.userName", "人员"], ["entity.parkingLotId", "停车场ID"], ["entiy.parkingAreaId", "区域ID"],
             ["entity.checkOutTime", "出场时间", "yyyy-MM-dd HH:mm:ss"], ["filter:checkOutTime", "至", "yyyy-MM-dd HH:mm:ss"]]>
parkRange("entity.checkOutTime", "filter:checkOutTime", 30);
parkGrid({entity: "ParkRecordout", cols: [["车牌", "carNumber"], ["卡号", "cardNumber"], ["车类型", "carTypeName"], ["人员", "userName"],
    ["出场时间", "checkOutTime"], ["通道", "channelName"], ["区域", "parkingAreaName"],
    ["通道状态", parkLabel(PARK_CHANNEL_STATES, "channelState")], ["事件", parkLabel(PARK_EVENT_TYPES, "eventType")],
    ["照片", function (x) { return '<a href="park_getPhotoPathOutParkRecordout.action?id=' + x.id + '">查看</a>'; }]]});
</@r.page>
