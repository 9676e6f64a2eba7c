package com.welvalix;

/**
* Desc: 可取消的Runnable
* <p>
*/

public abstract class CancelableTask
        implements
        Runnable {

    /**
     * 是否已经取消
     */
    public boolean cancelled = false;
}
