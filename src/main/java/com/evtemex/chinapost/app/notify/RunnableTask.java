package com.evtemex.chinapost.app.notify;

/**
 * runnable任务接口
 */
public interface RunnableTask extends Runnable {
}
