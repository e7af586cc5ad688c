/*
 * Copies any number of integer ids, zeros included, into a new ArrayList in the order they were
 * passed.
 */
package com.linecorp.linecast.ui.userpage.vip

object VipBenefitImages {
    fun toIdList(vararg res: Int): ArrayList<Int> {
        val list = arrayListOf<Int>()
        for (id in res) {
            list.add(id)
        }
        return list
    }
}
