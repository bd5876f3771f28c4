<#-- 授权记录 (授权, 注销, 延期): park_getAllParkLevelRecord.action, 按创建时间倒序 -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="授权记录" entity="ParkLevelRecord"
    filters=[["entity.carNumber", "车牌"], ["entity.personName", "人员"], ["entity.operateType", "操作", "0 注销 1 授权 2 延期"],
             ["entity.createTime", "操作时间", "yyyy-MM-dd HH:mm:ss"], ["filter:createTime", "至", "yyyy-MM-dd HH:mm:ss"]]>
parkGrid({entity: "ParkLevelRecord", cols: [["人员", "personName"], ["车牌", "carNumber"], ["卡号", "cardNumber"], ["车类型", "carTypeName"],
    ["车位", "parkingSpaceName"], ["区域", "entranceAreasName"], ["开始", "startTime"], ["结束", "endTime"], ["费用", "debt"],
    ["操作", parkLabel({0: "注销授权", 1: "授权", 2: "延期"}, "operateType")], ["操作员", "createOperator"], ["操作时间", "createTime"]]});
</@r.page>
