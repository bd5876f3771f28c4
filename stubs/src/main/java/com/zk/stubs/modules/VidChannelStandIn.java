/*
 * Stands in for the video module's web interface, reached by PropertiesUtil.sendWebRequest:
 * "vid_channel/capture" answers {data: Base64 of a small JPEG drawn here with javax.imageio},
 * "vid_channel/getChannelInfo" answers the video channels as {<channelId>: <name>}. No network.
 */
package com.zk.stubs.modules;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

public final class VidChannelStandIn {

    /** 替身的视频通道数 */
    public static final int CHANNEL_COUNT = 2;

    private VidChannelStandIn() {
    }

    public static JSONObject answer(String relativeUrl, JSONObject params) throws JSONException, IOException {
        String url = relativeUrl == null ? "" : relativeUrl.replaceFirst("^/+", "");
        JSONObject ret = new JSONObject();
        if ("vid_channel/capture".equals(url)) {
            String channelId = params != null && params.has("channelId") ? params.getString("channelId") : "";
            ret.put("data", capture(channelId));
            return ret;
        }
        if ("vid_channel/getChannelInfo".equals(url)) {
            for (int i = 1; i <= CHANNEL_COUNT; i++) {
                ret.put(String.valueOf(i), "video-channel-" + i);
            }
            return ret;
        }
        throw new IOException("video stand-in: no such request " + relativeUrl);
    }

    /** 生成一张小 JPEG 抓拍图（Base64） */
    static String capture(String channelId) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(new Color(40, 70, 110));
            g.fillRect(0, 0, 160, 90);
            g.setColor(Color.WHITE);
            g.drawRect(4, 4, 151, 81);
            // 不画文字（无需字体）：通道号与秒数画成色块
            int seed = Math.abs((channelId + new Date().getTime() / 1000).hashCode());
            g.setColor(new Color(seed % 200 + 30, (seed / 7) % 200 + 30, (seed / 49) % 200 + 30));
            g.fillRect(20, 20, 60, 50);
            g.setColor(Color.YELLOW);
            g.fillOval(95, 25, 40, 40);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
