/*
 * 替身（stand-in）：代替车牌识别相机的原生客户端库（JNI 绑定）。相机库是设备，本工程不带，
 * 这里不加载任何原生库，所有调用都回答"不可用"：Initialize 返回 -1，OpenDevice 返回句柄 0，
 * 其余返回负数错误码或 0 长度，回调从不触发。
 */
package com.zk.park.jni;

public class ZKLPRClientService {

    /** 统一的"不可用"错误码 */
    private static final int NOT_AVAILABLE = -1;

    private ZKLPRClientService() {
    }

    /** 设备事件回调 */
    public interface CBInterface {

        void OnDeviceFound(String vendorsType, String devName, String ipAddr, int port1, int port2, String sn);

        void OnCommonNotify(long handle, int eNotify, String detail);

        void OnSerialRecvData(long serialHandle, byte[] data, int size);

        int OnPlateInfo(long handle, long pResult, int numPlates, int eResultType, long imgFull, long imgPlateClip);
    }

    public static int SetCallback(CBInterface callback) {
        return NOT_AVAILABLE;
    }

    public static int SetPramater(byte[] param) {
        return NOT_AVAILABLE;
    }

    public static int Initialize() {
        return NOT_AVAILABLE;
    }

    public static void Finalize() {
    }

    /** 返回连接句柄，0 表示打开失败 */
    public static long OpenDevice(String vendorsType, String ip, int port, String user, String pwd) {
        return 0;
    }

    public static int CloseDevice(long handle) {
        return NOT_AVAILABLE;
    }

    public static int CloseDeviceByIP(String ip) {
        return NOT_AVAILABLE;
    }

    public static int IsDeviceConnected(long handle) {
        return NOT_AVAILABLE;
    }

    public static int StartFindDevice() {
        return NOT_AVAILABLE;
    }

    public static void StopFindDevice() {
    }

    public static int SetDateTime(long handle, String dateTime) {
        return NOT_AVAILABLE;
    }

    public static int SetIOOutputAuto(long handle, int chn, int duration) {
        return NOT_AVAILABLE;
    }

    public static int SetPlateInfo(long handle, int type) {
        return NOT_AVAILABLE;
    }

    /** 返回串口句柄，0 表示打开失败 */
    public static long SerialStart(long handle, int port) {
        return 0;
    }

    public static int SerialStop(long serialHandle) {
        return NOT_AVAILABLE;
    }

    public static int SerialSend(long serialHandle, byte[] data, int size) {
        return NOT_AVAILABLE;
    }

    public static int ImportPlateList(long handle, int type, byte[] plateList, int count) {
        return NOT_AVAILABLE;
    }

    public static int ExportPlateList(long handle, int type, byte[] plateList, int[] count) {
        if (count != null && count.length > 0) {
            count[0] = 0;
        }
        return NOT_AVAILABLE;
    }

    public static int SaveSnapImageToJpeg(long handle, String path) {
        return NOT_AVAILABLE;
    }

    public static int GetPlateInfo(long handle, int type, byte[] out) {
        return NOT_AVAILABLE;
    }

    public static int ImageSaveToJpeg(long handle, byte[] image, String path, int quality) {
        return NOT_AVAILABLE;
    }
}
