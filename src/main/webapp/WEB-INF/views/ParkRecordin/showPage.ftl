<#-- 入场照片: getPhotoPathIn 给出 recordInId, 图片由 park_getRecordinCaptureParkRecordin.action 输出 -->
<#import "/WEB-INF/views/common/grid.ftl" as g>
<@g.head title="入场照片"/>
<img src="park_getRecordinCaptureParkRecordin.action?id=${(recordInId!"")?url("UTF-8")}" alt="入场照片">
<@g.foot/>
