<#-- 交接班记录: park_getAllParkWorkRecord.action -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="交接班记录" entity="ParkWorkRecord"
    filters=[["entity.authUserName", "值班员"], ["entity.pavilioName", "岗亭"], ["entity.shiftDefinitionName", "班次"],
             ["entity.startTime", "上班时间", "yyyy-MM-dd HH:mm:ss"], ["filter:startTime", "至", "yyyy-MM-dd HH:mm:ss"]]>
parkGrid({entity: "ParkWorkRecord", cols: [["值班员", "authUserName"], ["岗亭", "pavilioName"], ["班次", "shiftDefinitionName"],
    ["上班时间", "startTime"], ["交接状态", parkLabel({0: "已交班", 1: "未交班"}, "handoverState")]]});
</@r.page>
