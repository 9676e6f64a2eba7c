/*
 * Single shared java.util.Observable through which any code can hand an object to every registered
 * Observer with setMessage.
 */
package com.telnovel.palmplay.manager;

import java.util.Observable;

public class ObserverManage extends Observable
{

    private static ObserverManage instance = null;

    /**
     * 获取类实例对象
     */
    public static ObserverManage getObserver(){
        if (instance == null){
            instance = new ObserverManage();
        }
        return instance;
    }

    /**
     * 传递消息
     * @param object  Object表示任意对象
     */
    public void setMessage(Object object)
    {
        instance.setChanged();//表明消息有变化，如果不调用，consumer的update方法默认不会被触发
        instance.notifyObservers(object);//第一个参数表示Observerable,consumer中的update第一个参数一致，第二个参消息的详细内容，任意对象
    }

}
