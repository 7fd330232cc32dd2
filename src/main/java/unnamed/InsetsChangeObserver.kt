package unnamed

import androidx.compose.foundation.layout.m0
import androidx.compose.foundation.layout.o0

// 监听系统 WindowInsets 变化的观察者类
class InsetsChangeObserver(@JvmField val callback: Function1<m0?, Unit>) : LocalValueConsumer {

    // 用于存储上一次的 WindowInsets 值，初始化为 null
    @JvmField
    var lastValue: m0? = null

    // 读取到的 WindowInsets 可能变化时会被调用此方法。
    override fun onLocalsUpdated(scope: LocalValueScope) {
        // 从ModifierLocal中获取当前的 WindowInsets 值 insets
        val insets = scope.current(o0.a) as m0?

        // 检查当前 WindowInsets 是否与上一次的值不同。
        // 如果不同，则更新 lastValue 并调用回调函数。
        if (insets != lastValue) {
            // lastValue starts as null, so a first read of null does not trigger the callback;
            // only a real change does.
            lastValue = insets
            // 调用回调函数，传递最新的 WindowInsets 值。
            callback(insets)
        }
    }

    // 判断当前对象是否与另一个对象相等，这里通过比较回调函数的引用来决定。
    override fun equals(other: Any?): Boolean {
        // 如果比较的是同一个对象，则直接返回 true。
        if (this === other) return true

        // 检查传入的对象是否为 InsetsChangeObserver 类型。
        if (other !is InsetsChangeObserver) return false

        // 检查传入的 InsetsChangeObserver 是否持有同一个回调函数。
        return other.callback === callback
    }

    // 根据对象的回调函数计算哈希码。
    // 该方法有助于在哈希集合中使用。
    override fun hashCode(): Int {
        // This agrees with equals, because observers with the identical callback always have equal
        // hash codes.
        return callback.hashCode() // 返回回调函数的哈希码
    }
}
