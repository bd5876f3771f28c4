package com.zk.park.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.park.entity.ParkVidChannel;

import java.util.List;

/*
 * 描述:通道对应视频通道的接口类
 */
public interface IParkVidChannelBiz extends IBaseBiz<ParkVidChannel> {

  /**
   * 通道绑定的视频通道
   * @param parkChannelId 通道id
   */
  List<ParkVidChannel> getVidChannelById(Integer parkChannelId);

  /**
   * 岗亭下使用该AV选项的视频通道
   * @param parkPavilioId 岗亭id
   * @param avoption AV选项(数字文本)
   */
  List<ParkVidChannel> getVidChannelByUsed(Integer parkPavilioId, String avoption);

}
