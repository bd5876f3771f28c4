<#-- 批量授权: 单车场选车牌, 每辆车选车位 (见 _batch.ftl) -->
<#import "_batch.ftl" as b>
<@b.batch many=false spaces=true/>
