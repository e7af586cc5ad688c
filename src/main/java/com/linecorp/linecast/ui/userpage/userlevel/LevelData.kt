/*
 * Bundles the five nullable parts of the level screen's data: level info, privilege list, extra
 * info, level-up rules and max-level info. Each is a var, so it can be set after construction.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView
import com.linecorp.linecast.apiclient.p7model.LevelInfoView
import com.linecorp.linecast.apiclient.p7model.LevelMaxView
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView
import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView

class LevelData(
    var levelInfo: LevelInfoView?,
    var privilegeList: LevelPrivilegeListView?,
    var extraInfo: LevelExtraInfoView?,
    var upRuleList: LevelUpRuleListView?,
    var maxInfo: LevelMaxView?
) {
    /**
     * Builds an instance with every field null; because it is private, only code inside the class
     * can call it.
     */
    private constructor() : this(null, null, null, null, null)
}
