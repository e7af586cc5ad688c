/*
 * Keeps one process-wide registry that maps integer channel keys to entries holding a UI slot
 * index, a url and an ended flag, with the number of slots set by init. createNewUIChannel gives
 * each new key the lowest free slot below that count, and the getters look entries up by key or by
 * url, where the liveName/sessionId overloads build the url through joinPath. An ended channel
 * keeps its slot until removeChannelData drops it. init must run first, because maxUIChannels
 * starts at 0 and every creation before it throws "Channel UI is full."
 */
package com.linecorp.yuki.live.android;

import androidx.annotation.Keep;

import com.linecorp.yuki.base.android.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ChannelService {

    private static final String TAG = "YukiChannelService";
    /**
     * Created eagerly when the class loads, and the private constructor leaves instance() as the
     * only way to reach it.
     */
    private static ChannelService sInstance = new ChannelService();

    private int maxUIChannels;
    public final class ChannelEntry {
        public int uiIndex;
        public int channelKey;
        public String url;
        public boolean ended;
        public int reserved;
    };

    /**
     * Keyed by the same channelKey that is stored in each entry. Its size counts every entry,
     * ended or not, and is what createNewUIChannel compares against maxUIChannels.
     */
    Map<Integer, ChannelEntry> channelMap = new HashMap<>();

    private ChannelService() {
    }

    /**
     * For example "live1" and "abc" give "live1/abc". Creation and lookup both use this format, so
     * the two-string overloads match each other.
     */
    private static String joinPath(String liveName, String sessionId) {
        return liveName + "/" + sessionId;
    }

    @Keep
    public static ChannelService instance() {
        return sInstance;
    }

    @Keep
    public void init(int channelNumber) {
        maxUIChannels = channelNumber;
    }

    @Keep
    public void removeChannelData(int channelKey) {
         channelMap.remove(channelKey);
    }

    /**
     *
     * ended 플래그 등록
     * int channelKey
     * @return void
     */
    public final void markChannelEnded(int channelKey) {
        // Only sets the flag: the entry and its uiIndex stay in the map, so the slot cannot be
        // reused until removeChannelData.
        if (channelMap.containsKey(channelKey)) {
            ChannelEntry target = channelMap.get(channelKey);
            if (target != null) {
                target.ended = true;
            }
        }
    }

    /**
     *
     * 채널에 할당 되어있는 uiIndex 가져 오기
     * int channelKey
     * @return int uiIndex, If channel was ended return -1
     */
    @Keep
    public int getChannelUIIndexFromChannelKey(int channelKey) {
        if (channelMap.containsKey(channelKey)) {
            ChannelEntry target = channelMap.get(channelKey);
            // An unknown key and an ended channel both yield -1, so the result cannot tell them
            // apart.
            if (target != null && target.ended == false) {
                return target.uiIndex;
            }
        }
        return -1;
    }

    @Keep
    public Set<Integer> getAllChannelKeySet() {
        Set<Integer> channelKeySet = new HashSet<>();

        // Copies the stored keys into a new HashSet, so changes to the returned set do not reach
        // the map.
        for (Map.Entry<Integer, ChannelEntry> iter : channelMap.entrySet()) {
            channelKeySet.add(iter.getValue().channelKey);
        }
        return channelKeySet;
    }

    /**
     *
     * 채널url로 채널키 반환
     * @param url 채널url
     * @return channelKey
     */
    @Keep
    public int getChannelKey(String url) {
        // Scans in HashMap order, which is unspecified, so if two entries share a url either key
        // may come back. A null url never matches, since entries with a null url are skipped and
        // equals(null) is false.
        for (Map.Entry<Integer, ChannelEntry> iter : channelMap.entrySet()) {
            ChannelEntry entry = iter.getValue();
            if (entry.url != null && entry.url.equals(url)) {
                return entry.channelKey;
            }
        }
        return -1;
    }

    /**
     *
     * @param liveName: live name
     * @param sessionId:  session id
     * @return channelKey
     */
    @Keep
    public int getChannelKey(String liveName, String sessionId) {
        return getChannelKey(joinPath(liveName, sessionId));
    }

    /**
     *
     * channelKey에 해당하는 url 반환
     * @param channelKey
     * @return url
     */
    @Keep
    public String getChannelUrl(int channelKey) {
        // Scans the values instead of calling get, so a negative key never matches. Returns null
        // both when no entry matches and when the matching entry's url is null.
        for (Map.Entry<Integer, ChannelEntry> iter : channelMap.entrySet()) {
            ChannelEntry entry = iter.getValue();
            if (entry.channelKey >= 0 && entry.channelKey == channelKey) {
                return entry.url;
            }
        }
        return null;
    }

    @Keep
    public int getCurrentOpenChannel() {
        // Ended channels still count here until they are removed.
        return channelMap.size();
    }

    @Keep
    public int getMaxChannelUI() {
        return maxUIChannels;
    }

    /**
     *
     * 다음 방송 중계 ui를 생성함
     * int channelKey 채널키 (유니크 해야함)
     * String url 채널 url
     * @return 생성된 ui인덱스를 반환함. ui 인덱스는 음수가 아님
     */
    @Keep
    public int createNewUIChannel(int channelKey, String url) {
        if (channelMap.containsKey(channelKey)) {
            DebugLog.logError(TAG, "Channel key already exitsts: " + channelKey);
            throw new IllegalStateException("Channel key already exists: " + channelKey);
        }

        ChannelEntry newChannel = new ChannelEntry();
        newChannel.url = url;
        // Once the size reaches maxUIChannels no slot can be free; for example, with max 2 and
        // keys 5 and 9 present, creating key 7 throws here.
        if (channelMap.size() >= maxUIChannels) {
            throw new IllegalStateException("Channel UI is full.");
        }

        // true marks a free slot, and each existing entry's uiIndex is then cleared to false.
        boolean[] currentUsage = new boolean[maxUIChannels];
        for (int i = 0; i < maxUIChannels; i++) {
            currentUsage[i] = true;
        }

        for (Map.Entry<Integer, ChannelEntry> iter : channelMap.entrySet()) {
            ChannelEntry entry = iter.getValue();
            currentUsage[entry.uiIndex] = false;
        }

        // Takes the lowest free slot: with max 3 and slots 0 and 2 taken, the new key gets 1.
        for (int i = 0; i < maxUIChannels; i++) {
            if (currentUsage[i] == true) {
                DebugLog.logDebug(TAG, "[MultiChannelLog] current available ui index: " + i + "  mapper size:" + channelMap.size());
                newChannel.uiIndex = i;
                newChannel.channelKey = channelKey;
                newChannel.ended = false;
                channelMap.put(channelKey, newChannel);

                DebugLog.logDebug(TAG, "[channel debug] put channelKey:" + channelKey + "  mapper size:" + channelMap.size());
                return newChannel.uiIndex;
            }
        }

        // Reached only if the size check passed yet every slot looked taken, which requires two
        // entries sharing one uiIndex.
        throw new IllegalStateException("Find next available channel UI encount internal error.");
    }

    @Keep
    public int createNewUIChannel(int channelKey, String liveName, String sessionId) {
        return createNewUIChannel(channelKey, joinPath(liveName, sessionId));
    }
}
