/*
 * Identifies each kind of background task by a name and an int value; BackgroundGroupList.addTask
 * compares tasks by this type to keep one task per type.
 */
package com.telnovel.palmplay.backgroundtimetask;

/**
 * 定义了同意的后台任务名称与int型标示
 */
public enum BackgroundTaskType {
    GetSysMessage("GetSysMessage", 102),//获取系统邮件系统信息是否需要更新
    InstalledUpdateCheck("InstalledUpdateCheck", 101),//已安装应用的更新检查
    ShareBindingSend("ShareBindingSend", 100), // 分享码做绑定的发送
    MarketEvent("MarketEvent", 98),//市场活动接口调用
    DeepClean("DeepClean", 97)//深度清理建议通知
    ;
    private int taskTypeValue;
    private String taskTypeName;

    BackgroundTaskType(String name, int value) {
        this.taskTypeName = name;
        this.taskTypeValue = value;
    }

    public final String getTypeName() {
        return taskTypeName;
    }

    public final int getTypeValue() {
        return taskTypeValue;
    }

}
