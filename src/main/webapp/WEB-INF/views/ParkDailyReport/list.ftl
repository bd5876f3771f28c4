<#-- 日报表: park_getAllParkDailyReport.action (按记录日期倒序); 导出要起止日期 (yyyy-MM-dd, 含止日) -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="日报表" entity="ParkDailyReport" required=["entity.recordTime", "filter:recordTime"]
    filters=[["entity.recordTime", "日期", "yyyy-MM-dd"], ["filter:recordTime", "至", "yyyy-MM-dd"]]>
parkRange("entity.recordTime", "filter:recordTime", 30, true);
parkGrid({entity: "ParkDailyReport", cols: [["日期", "recordTime"], ["开始时间", "startTime"], ["结束时间", "endTime"]]});
</@r.page>
