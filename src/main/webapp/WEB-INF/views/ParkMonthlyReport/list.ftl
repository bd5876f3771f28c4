<#-- 月报表: park_getAllParkMonthlyReport.action 列出 recordTime 所在月 (yyyy-MM, 空为本月) 的记录 -->
<#import "/WEB-INF/views/common/report.ftl" as r>
<@r.page title="月报表" entity="ParkMonthlyReport" filters=[["recordTime", "月份", "yyyy-MM"]]>
parkGrid({entity: "ParkMonthlyReport", cols: [["日期", "recordTime"]]});
</@r.page>
