<#-- 批量授权: 单车场选车牌, 不显示车位 (见 _batch.ftl) -->
<#import "_batch.ftl" as b>
<@b.batch many=false spaces=false/>
