<#--
  记录与报表列表页的页框 (grid.ftl 的 head/foot, 加上导出): 与 grid.ftl 的 page 宏相同的 #gridFilter/#gridOps/#grid/#gridPager,
  另载入 /js/park-report.js, 筛选表单后有 "导出" (park_export<entity>.action, required 中的字段不可空).
    <#import "/WEB-INF/views/common/report.ftl" as r>
    <@r.page title="出场记录" entity="ParkRecordout" filters=[["entity.carNumber","车牌"], ["entity.checkOutTime","起","yyyy-MM-dd HH:mm:ss"]]>
      parkGrid({entity: "ParkRecordout", cols: [...]});
    </@r.page>
  filters: [[参数名, 标题, 提示?], ...]; 宏体是页面脚本.
-->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<#macro page title entity filters required=[]>
<@g.head title=title/>
<script src="${base}/js/park-report.js"></script>
<form id="gridFilter">
<#list filters as f>${f[1]} <input name="${f[0]}"<#if f[2]??> placeholder="${f[2]}"</#if>> </#list>
<button>查询</button>
<a href="#" onclick="return parkExport('${entity}', [<#list required as q>'${q}'<#sep>, </#list>])">导出</a>
</form>
<div id="gridOps"></div>
<table id="grid" border="1" cellspacing="0" cellpadding="3"></table>
<div id="gridPager"></div>
<script>
<#nested>
</script>
<@g.foot/>
</#macro>
