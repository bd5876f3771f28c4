<#-- 出场照片: getPhotoPathOut 给出照片的 base64 (photoPathOutPath, 文件不在时为空) -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="出场照片"/>
<#if photoPathOutPath?has_content><img src="data:image/jpeg;base64,${photoPathOutPath}" alt="出场照片"><#else>没有照片</#if>
<@g.foot/>
