/*
 * Does the same mapping as the StreamerLevel-based mapper, except that the groups come from
 * LevelPrivilegeListFactoryD for the reported max level before privileges are offered to every
 * group.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import androidx.arch.core.util.Function

import com.linecorp.linecast.level.LevelPrivilegeGroup
import com.linecorp.linecast.level.LevelPrivilegeListFactoryD

// Builds the level groups up to the max level and fills in their privileges.
object LevelListMapperD : Function<Result<LevelData>?, ArrayList<LevelPrivilegeGroup>> {
    override fun apply(it: Result<LevelData>?): ArrayList<LevelPrivilegeGroup> {
        val data = it?.getOrNull()
        val maybeLevel = data?.maxInfo?.maxLevel ?: 0
        val groups = LevelPrivilegeListFactoryD.buildLevelInfos(maybeLevel)
        // With no privilege list, the groups are returned as built, with nothing added; a null or
        // failed Result also ends here.
        val privilegeList = data?.privilegeList?.levelPrivileges ?: return groups
        for (p in privilegeList) {
            for (group in groups) {
                group?.addIfInRange(p)
            }
        }
        return groups
    }
}
