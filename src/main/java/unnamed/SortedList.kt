package unnamed

import java.util.ArrayList
import java.util.ConcurrentModificationException

// 返回 value 在按 location 排序的列表中的下标；不存在时返回应插入的位置。
// 负的 location 会先加上 size 再比较。
fun insertionIndex(list: ArrayList<PositionAnchor>, value: Int, size: Int): Int {
    // Example: locations [2, 5, 9] and value = 6 give binarySearch -3, which becomes insertion index
    // 2.
    val index = binarySearch(list, value, size)
    return if (index >= 0) index else -(index + 1)
}

fun binarySearch(list: ArrayList<PositionAnchor>, value: Int, size: Int): Int {
    var low = 0 // 初始低索引
    var high = list.size - 1 // 初始高索引为列表的最后一个元素

    // 二分查找循环
    while (low <= high) {
        // The addition runs before ushr, so this is (low + high) >>> 1. The unsigned shift keeps
        // the midpoint non-negative even if the sum overflows.
        val mid = low + high ushr 1 // 计算中间索引
        var location = list[mid].location // 获取中间元素的位置值

        if (location < 0) {
            location += size // 负的位置值加上 size 后再比较
        }

        // 根据位置值与目标值的比较来调整查找范围
        if (location < value) {
            low = mid + 1 // 若位置值小于value，调整低索引
        } else if (location <= value) {
            return mid // 找到匹配的位置值，返回索引
        } else {
            high = mid - 1 // 若位置值大于value，调整高索引
        }
    }
    // 未找到时返回 -(插入位置 + 1)
    return -(low + 1)
}

// 每个节点占 5 个 int：第 base + 4 项的值加上第 base + 1 项高位（右移 28 位后）的置位个数
fun nodeCount(nodes: IntArray, index: Int): Int {
    val base = index * 5
    // Example: a top nibble of 0101 shifts to 5, which gives a bitCount of 2.
    val flagCount = Integer.bitCount(nodes[base + 1] shr 28)
    val count = nodes[base + 4]
    return count + flagCount
}

fun throwConcurrentModification() {
    throw ConcurrentModificationException()
}

// 写入节点第 index * 5 + 1 项的低 26 位，保留高 6 位
fun setNodeValue(nodes: IntArray, index: Int, value: Int) {
    val slot = index * 5 + 1
    // value should fit in the low 26 bits. Any higher bit in value is ORed into the six preserved bits.
    nodes[slot] = value or (nodes[slot] and 0xFC000000.toInt())
}
