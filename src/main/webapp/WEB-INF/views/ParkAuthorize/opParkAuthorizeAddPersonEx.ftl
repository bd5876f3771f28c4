<#-- 批量授权: 多车场选人员, 不显示车位 (见 _batch.ftl) -->
<#import "_batch.ftl" as b>
<@b.batch many=true spaces=false/>
