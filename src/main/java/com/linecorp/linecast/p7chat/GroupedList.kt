/*
 * Keeps items in a fixed number of groups and exposes them as one flat list in group order. After
 * each change, updateOffsets rebuilds offsets as running totals of group sizes, so a flat index is
 * the group's offset plus the position inside that group. For group sizes [2,0,3] the offsets are
 * [0,2,2] and totalCount is 5.
 */
package com.linecorp.linecast.p7chat

class GroupedList<T> {
    val groups: MutableList<ArrayList<T>>
    private val offsets: MutableList<Int>
    private val groupCount: Int
    internal var totalCount: Int = 0
        private set

    /**
     * The no-argument constructor makes a single group.
     */
    private constructor() : this(1) {}

    constructor(groupCount: Int) {
        this.groupCount = groupCount

        this.groups = ArrayList<ArrayList<T>>()
        this.offsets = ArrayList<Int>()
        for (i in 0..groupCount - 1) {
            this.groups.add(ArrayList<T>())
            this.offsets.add(0)
        }
    }

    fun addToGroup(group: Int, item: T): Int {
        if (group >= groupCount) {
            throw RuntimeException("group out of boundary")
        } else {
            groups[group].add(item)
            updateOffsets()

            return offsets[group] + groups[group].size - 1
        }
    }

    fun insertSorted(item: T, comparator: Comparator<T>): Int {
        // Sorted insertion always targets group 1, so the list needs at least two groups.
        val group = 1
        if (group >= groupCount) {
            throw RuntimeException("group out of boundary")
        } else {

            var differentIndex = -1
            var sameIndex = 0
            // The scan moves past items that compare lower, and the first higher item gives the
            // insert position. An equal item stops the scan with nothing inserted, and the group
            // offset is returned. With [1,3,5], inserting 4 goes to position 2 and returns
            // offset+2, while inserting 3 adds nothing.
            for (compareItem in groups[group]) {
                val compare = comparator.compare(compareItem, item)

                if (compare < 0) {
                    sameIndex++
                    continue
                }

                if (compare > 0) {
                    differentIndex = sameIndex
                }

                break
            }

            if (differentIndex == -1 && sameIndex == groups[group].size) {
                differentIndex = groups[group].size // inserting the last place
            }

            if (differentIndex != -1) {
                groups[group].add(differentIndex, item)
                updateOffsets()

                return offsets[group] + differentIndex
            }

            return offsets[group]
        }

    }

    fun getItem(index: Int): T {
        // Scanning from the last group skips empty groups, which share the next group's offset;
        // index must be below totalCount.
        for (i in groupCount - 1 downTo 0) {
            if (index >= offsets[i]) {
                return groups[i][index - offsets[i]]
            }
        }

        throw RuntimeException("not found the item index " + index)
    }

    fun removeIf(predicate: (T) -> Boolean) {
        for (group in groups) {
            group.removeAll(predicate)
        }

        updateOffsets()
    }

    fun clearGroup(group: Int) {
        groups[group].clear()
        updateOffsets()
    }

    // return removeIndex
    fun removeHead(groupSet: IntArray): Int {
        var count = 0
        for (i in 0..0) {
            // Drops up to the first 1000 items of the group named by groupSet[0].
            groups[groupSet[0]].removeAll { _ -> count++ < 1000 }
            if (groups[groupSet[0]].size != 0) break
        }

        updateOffsets()

        return offsets[groupSet[0]]
    }

    fun updateOffsets() {
        var c = 0

        for (i in 0..groupCount - 1) {
            offsets[i] = c
            c += groups[i].size
        }

        totalCount = c
    }
}
