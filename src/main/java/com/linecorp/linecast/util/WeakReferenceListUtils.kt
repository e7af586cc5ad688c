package com.linecorp.linecast.util

import java.lang.ref.WeakReference

/**
 * WeakReferences 리스트에 대한 작업을 수행하는데 유틸리티를 제공합니다.<br></br>
 * WeakReference 리스트에서 특정 객체를 찾아 제거하고, 주어진 객체를 리스트에 추가하는 등 다양한 조작을 용이하게 합니다.
 */
object  WeakReferenceListUtils {
    /**
     * 주어진 객체를 참조하는 WeakReference를 리스트에서 찾아 제거합니다.
     * @param mainDataList WeakReference로 래핑된 객체들의 리스트로, 메인 데이터를 포함합니다.
     * 이 리스트에서 removeData 객체를 찾아 제거합니다.
     * @param removeData 제거하려는 객체.
     * @param <E> 리스트 내 객체의 타입.
     * @return removeData 객체가 리스트에서 제거되면 true, 그렇지 않으면 false를 반환합니다.
     */
    @JvmStatic
    fun <E> removeReference(mainDataList: MutableList<WeakReference<E>>?, removeData: E?): Boolean {
        if (mainDataList == null || removeData == null) {
            return false
        }
        for (reference in mainDataList) {
            val obj = reference.get()
            // Matches by identity, not equals(). Only the first match is removed.
            if (obj != null && obj === removeData) {
                reference.clear()
                // Returning right after the remove keeps the for-loop iterator from being used
                // again on the changed list.
                mainDataList.remove(reference)
                return true
            }
        }
        return false
    }

    /**
     * 주어진 요소를 참조하는 WeakReference가 리스트에 없으면 새 WeakReference로 감싸 추가합니다.
     * 항상 true를 반환합니다.
     */
    @JvmStatic
    fun <E> addReferenceIfAbsent(mainList: MutableList<WeakReference<E>>?, element: E): Boolean {
        var contains = false
        // A null element is never searched for, so it is always wrapped and added.
        if (mainList != null && element != null) {
            for (weakReference in mainList) {
                if (weakReference.get() === element) {
                    contains = true
                    // 이미 리스트에 같은 요소가 있음.
                    break
                }
            }
        }
        // element가 리스트에 들어 있지 않은 경우 추가.
        if (!contains) {
            // Adds at the end of the list. Cleared references are not removed here.
            mainList?.add(WeakReference(element))
            return true
        }
        return true
    }


    /**
     * 지정된 WeakReference 리스트에서 참조 대상이 null인 항목을 제거합니다.
     */
    @JvmStatic
    fun <E> removeClearedReferences(list: MutableList<WeakReference<E>>) {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val weakRef = iterator.next()
            val value = weakRef.get()
            if (value == null) {
                iterator.remove()
            }
        }
    }
}
