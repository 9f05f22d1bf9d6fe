/*
 * Receives decoded replies through getback and hex frame dumps through getrawdata.
 */
package com.pelledor.lib.be168;

public interface callbackIF {
    // 回傳給使用者
    public void getback(String member);

    public void getrawdata(String member);
}
