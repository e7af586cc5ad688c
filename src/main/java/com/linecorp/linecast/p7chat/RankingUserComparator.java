/*
 * Orders ranking users highest score first, with ties going to the user whose last gift time is
 * larger.
 */
package com.linecorp.linecast.p7chat;

import com.linecorp.linecast.p7chat.model.data.RankingUser;

import java.util.Comparator;

public final class RankingUserComparator implements Comparator {
    final ArchiveLogManager archiveLogManager;
    
    public RankingUserComparator(ArchiveLogManager archiveLogManager) {
        
        this.archiveLogManager = archiveLogManager;
    }
    
    @Override
    public final int compare(Object o1, Object o2) {
        // For example, scores 500 and 300 put 500 first. Two users at 300 with gift times 20 and
        // 10 put 20 first. Equal score and equal time compare as 0.
        RankingUser rankingUser1 = (RankingUser) o1;
        RankingUser rankingUser2 = (RankingUser) o2;
        if (rankingUser2.getRankingScore() > rankingUser1.getRankingScore()) {
            return 1;
        }
        if (rankingUser1.getRankingScore() > rankingUser2.getRankingScore()) {
            return -1;
        }
        if (rankingUser1.getRankingScore() == rankingUser2.getRankingScore()) {
            if (rankingUser2.getLastSendGiftTime() > rankingUser1.getLastSendGiftTime()) {
                return 1;
            }
            if (rankingUser1.getLastSendGiftTime() > rankingUser2.getLastSendGiftTime()) {
                return -1;
            }
            return 0;
        }
        return 0;
    }
        
}
