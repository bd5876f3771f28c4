<#-- 批量授权: 多车场选人员, 每辆车选车位 (见 _batch.ftl) -->
<#import "_batch.ftl" as b>
<@b.batch many=true spaces=true/>
