package com.tencent.wx.gamelive;

/**
 * 直播事件回调,SDK通过此接口向游戏发送消息
 **/

public interface ILiveEventDelegate {
    /**
     * 向游戏发送消息
     * @param msg 字符串消息
     */
    void onLiveEvent(String msg);
}
