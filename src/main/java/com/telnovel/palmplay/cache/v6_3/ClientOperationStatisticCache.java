/*
 * Collects client operation records in memory, persists them to a local file and uploads them in
 * batches. Each put adds a node to nodeList, except count-type nodes (view-count or
 * link-share-setup) whose comKey is already known, which bump the existing node's count through
 * viewCountMap instead. After a checked put, the queue is written to file at most once per 10
 * seconds, and a commit is sent once 12 hours have passed or 200 nodes are queued, with at least 2
 * minutes between attempts. commitDataStatistic snapshots the nodes it sends. onCommitSuccessed
 * removes exactly that snapshot, while onCommitFailed only restores lastCommitTime.
 */
package com.telnovel.palmplay.cache.v6_3;

import android.text.TextUtils;

import com.telnovel.palmplay.cache.LocalCache;
import com.telnovel.palmplay.manager.FilePathManager;
import com.telnovel.palmplay.model.keeptojosn.ClientOperationRecordNode;
import com.telnovel.palmplay.model.v6_3.PageConstants;
import com.telnovel.palmplay.model.v6_3.PageParamInfo;
import com.telnovel.palmplay.network.NetworkClient;
import com.telnovel.util.log.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientOperationStatisticCache implements LocalCache {
    /**
     * Created lazily in getInstance; the constructor reads the file, so the first call does disk
     * I/O.
     */
    private static ClientOperationStatisticCache instance;
    /**
     * False when the latest put skipped the file write, so saveToCacheFileForce knows unsaved
     * nodes exist.
     */
    private boolean fileSaved = false;
    /**
     * Maps comKey to the node already in nodeList for count-type records; the value is the same
     * object as in the list, so addCount on it changes what is later serialized.
     */
    private HashMap<String, ClientOperationRecordNode> viewCountMap = new HashMap<String, ClientOperationRecordNode>();
    private List<ClientOperationRecordNode> nodeList = new ArrayList<ClientOperationRecordNode>();
    /**
     * Snapshot of nodeList taken at commit time; onCommitSuccessed removes these nodes by
     * reference, so nodes added while the request is in flight stay queued.
     */
    private List<ClientOperationRecordNode> committingList = new ArrayList<ClientOperationRecordNode>();
    /**
     * Starts at 0 so the first checked put after startup always writes the file.
     */
    private long lastSaveTime = 0;
    /**
     * Start of the 12-hour commit window; set from the file on load, or to the load time when no
     * saved info exists.
     */
    private long lastCommitTime;
    /**
     * Starts at 0, so the first commit check is never held back by the 2-minute retry gap.
     */
    private long lastAttemptTime;

    private DataStatisticSaveInfo saveInfo; //保存到文件的结构格式


    private ClientOperationStatisticCache() {
        loadFromCache();
    }

    public static ClientOperationStatisticCache getInstance() {
        if (instance == null) {
            synchronized (ClientOperationStatisticCache.class) {
                if (instance == null) {
                    instance = new ClientOperationStatisticCache();
                }
            }
        }
        return instance;
    }


    /**
     * 提交数据
     */
    public void commitDataStatistic() {
        // The network form is the bare node list; with an empty queue this is an empty string,
        // which is still passed to the request.
        String json = serialize(true); //上传到服务器的结构
        // A copy rather than an alias, so later puts to nodeList do not join the set removed on
        // success.
        committingList = new ArrayList<>(nodeList);
        // Stamped before sending so isNeedCommitData waits 2 minutes before another attempt,
        // whatever the outcome.
        lastAttemptTime = System.currentTimeMillis();
        NetworkClient.clientOperationRecordCommit("commit.Data.Statistic.Request", json);
    }

    @Override
    public String getFileName(Object... args) {
        return "ClientOperationRecord.txt";
    }

    /**
     * 是否需要提交数据
     * 有两个条件，
     * 一个是时间间隔大于某个值，
     * 一个是队列里的数据源达到一定数量，
     * 以上两个条件满足其一，且距上次尝试提交超过一定时间，才会提交数据
     */
    public boolean isNeedCommitData() {
        long currentTimeMillis = System.currentTimeMillis();
        // 43200000 ms is 12 hours. With the last commit 3 hours ago and 150 nodes queued, both
        // limits are unmet and this returns false; at 200 nodes, or after 12 hours, it falls
        // through to the retry gap.
        if (currentTimeMillis - lastCommitTime < 43200000L
                && nodeList.size() < 200L
                ) {
            return false;
        }

        // 120000 ms is 2 minutes; an attempt made 1 minute ago blocks even a full queue.
        if (currentTimeMillis - lastAttemptTime < 120000L) {
            return false;
        }


        return true;
    }

    public boolean isNeedSaveDataFile() {
        // lastSaveTime only advances when saveToCacheFile actually wrote something.
        if (System.currentTimeMillis() - lastSaveTime > 10 * 1000) { //10s
            return true;
        }
        return false;
    }

    @Override
    public void loadFromCache(Object... args) {
        List<ClientOperationRecordNode> list = null;
        try {
            // A missing or unparsable file leaves list null, so the cache starts empty.
            JsonElement jsonElement = FilePathManager.fileToJson(getFileName());
            if (jsonElement != null) {
                saveInfo = new Gson().fromJson(jsonElement, DataStatisticSaveInfo.class);
                if (saveInfo != null) {
                    list = saveInfo.mDataList;
                    lastCommitTime = saveInfo.lastCommitTimeMillis;
                } else {
                    lastCommitTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                ClientOperationRecordNode recordNode = list.get(i);
                // Rebuild the key index so repeats of a loaded count-type node increment it
                // instead of adding a duplicate.
                if (recordNode.isViewCountType() || recordNode.isLinkShareSetup()) {
                    viewCountMap.put(recordNode.getComKey(), recordNode);
                }
            }
            // Loaded nodes become pending again and go out with the next commit.
            nodeList.addAll(list);
        }
        // Repeats the window setup so it also runs when no file was read or parsing threw: the
        // saved time if saveInfo exists, otherwise now.
        if (saveInfo != null) {
            lastCommitTime = saveInfo.lastCommitTimeMillis;
        } else {
            lastCommitTime = System.currentTimeMillis();
        }
    }

    public void onCommitFailed() {
        // saveInfo holds the lastCommitTime captured at the last load or file serialization, so
        // the window reverts to that value; the 2-minute gap from lastAttemptTime still delays the
        // retry.
        if (saveInfo != null) {
            lastCommitTime = saveInfo.lastCommitTimeMillis;
        }
    }

    public void onCommitSuccessed() {
        // Logged before removal, so it shows the whole queue, not only the sent part.
        LogUtils.e("ClientOperationStatisticCache", "onCommitSuccessed: " + serialize(true));
        for (ClientOperationRecordNode sent : committingList) {
            for (int i = 0; i < nodeList.size(); i++) {
                // Reference comparison: only the exact snapshotted objects are removed, one
                // occurrence each.
                if (nodeList.get(i) == sent) {
                    nodeList.remove(i);
                    break;
                }
            }
            if (sent.isViewCountType() || sent.isLinkShareSetup()) {
                String key = sent.getComKey();
                // The key is removed only while it still points at this sent node, so a different
                // node under the same key is kept.
                if (viewCountMap.get(key) == sent) {
                    viewCountMap.remove(key);
                }
            }
        }
        committingList = new ArrayList<ClientOperationRecordNode>();
        // Restarts the 12-hour window from now.
        lastCommitTime = System.currentTimeMillis();
        // Rewrites the file without the committed nodes so they are not reloaded and sent again
        // on the next start.
        if (nodeList.isEmpty()) {
            // An empty queue serializes to an empty string, which saveToCacheFile would skip
            // writing, so the file is cleared directly here.
            FilePathManager.jsonToFile("", getFileName());
        } else {
            saveToCacheFile();
        }
    }

    /**
     * 新增一行数据到本地
     * 新增操作都会触发保存到本地和数据提交的检查
     */
    public void putOneOperationRecordNode(ClientOperationRecordNode node) {
        // Goes through the checked path, so it may save the file and start a commit.
        putOperationRecordNode(node, false);
    }

    public void putOneOperationRecordNode(PageParamInfo pageParamInfo) {
        // Builds the node from the previous and current page strings of pageParamInfo.
        putOneOperationRecordNode(new ClientOperationRecordNode(
                PageConstants.getLastPageStr(pageParamInfo),
                PageConstants.getCurPageStr(pageParamInfo))
        );
    }

    /**
     * 新增一行数据到本地
     */
    public void putOperationRecordNode(ClientOperationRecordNode node, boolean ignoreCheck) {
        if (node == null) {
            return;
        }

        LogUtils.e("putOperationRecordNode------------", node.toString());
        // Nodes with a null type are dropped without being stored.
        if (node.type != null) {
            boolean isCountRecoreNode = node.isViewCountType() || node.isLinkShareSetup();
            if (isCountRecoreNode) {
                String key = node.getComKey();
                // A count-type node with an empty key is dropped, not queued.
                if (!TextUtils.isEmpty(key)) {
                    ClientOperationRecordNode oldClientOperationRecordNode = viewCountMap.get(key);
                    if (oldClientOperationRecordNode != null) {
                        // A repeat of a known key grows the stored node's count and discards the
                        // new node, so nodeList keeps its size.
                        oldClientOperationRecordNode.addCount();
                        LogUtils.e(oldClientOperationRecordNode.toString());
                    } else {
                        nodeList.add(node); //不同的key，添加新节点
                        oldClientOperationRecordNode = node;
                    }
                    viewCountMap.put(key, oldClientOperationRecordNode);
                }
            } else {
                nodeList.add(node);
            }


            // With ignoreCheck the node is only kept in memory; fileSaved false lets
            // saveToCacheFileForce write it later.
            if (!ignoreCheck) {
                if (isNeedSaveDataFile()) { //距上次保存超过10s才保存一次
                    saveToCacheFile();
                    fileSaved = true;
                } else {
                    fileSaved = false; //没有保存到文件
                }
                if (isNeedCommitData()) {
                    commitDataStatistic();
                }
            } else {
                fileSaved = false;
            }
        }
    }

    @Override
    public void saveToCache(String jsonString, Object... args) {
        FilePathManager.jsonToFile(jsonString, getFileName());
    }

    public void saveToCacheFile() {
        // An empty queue yields an empty string, so nothing is written and lastSaveTime stays
        // where it was.
        String json = serialize(false);
        if (!TextUtils.isEmpty(json)) {
            saveToCache(json);
            lastSaveTime = System.currentTimeMillis(); //这里一定要写，不然就会一直保存的情况
        }
    }

    /**
     * 强制保存到本地缓存
     */
    public void saveToCacheFileForce() {
        // Writes only when the last put skipped the file; repeated calls without new puts write
        // once.
        if (!fileSaved) {
            saveToCacheFile();
            fileSaved = true;
        }
    }

    private String serialize(boolean isForNetwork) {
        String json = "";
        Gson gson = new Gson();
        // A null or empty list gives an empty string for both forms.
        if (nodeList != null && nodeList.size() > 0) {
            if (isForNetwork) {
                //上传到服务器的结构
                Type type = new TypeToken<List<ClientOperationRecordNode>>() {
                }.getType();
                json = gson.toJson(nodeList, type);
            } else {
                //保存到本地的结构
                saveInfo = new DataStatisticSaveInfo();
                saveInfo.lastCommitTimeMillis = lastCommitTime;
                saveInfo.mDataList = new ArrayList<>(nodeList);
                json = gson.toJson(saveInfo, DataStatisticSaveInfo.class);
            }
        }
        return json;
    }

    public void putLinkShareOperationRecordNode(String appId, String shareId, String source) {
        putOneOperationRecordNode(ClientOperationRecordNode.getLinkShareSetupClientOperationRecordNod(appId, shareId, source));
    }

    /**
     * Local file format: the pending nodes plus the commit-window start, so the 12-hour window
     * survives a restart.
     */
    public class DataStatisticSaveInfo { //用于 保存到本地的文件
        public List<ClientOperationRecordNode> mDataList;
        public long lastCommitTimeMillis; //上一次提交数据的时间
    }
}
