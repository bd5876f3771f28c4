/*
 * Reply of the REST API: a code (0 success, negative on error), a message and the data. The
 * no-argument constructor gives the success reply.
 */
package com.zk.park.bean;

/**
 * 此类描述的是：接口返回结果
 */
public class ResultMessageBean {

    private int code;//结果码: 0成功, 负数失败
    private String message;//结果信息
    private Object data;//返回数据

    public ResultMessageBean() {
        this.code = 0;
        this.message = "success";
    }

    public ResultMessageBean(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
