@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

// 挂起函数的延续，用于在挂起函数的执行过程中维护状态
class StatefulContinuation

// 定义类的主构造函数，它有两个参数 owner 和 completion。
constructor(@JvmField val owner: ContinuationOwner, completion: ContinuationImpl?)
    : ContinuationImpl(completion) {
    // 声明第一个属性 pending，类型为 PendingState，表示挂起状态
    @JvmField
    var pending: PendingState? = null

    // started 属性，表明是否已经开始执行
    @JvmField
    var started: Boolean = false

    // 保存传入的恢复值 result，以便稍后使用
    @JvmField
    var result: Any? = null

    // 用于存储位标志的属性，供内部逻辑使用
    @JvmField
    var suspendFlags: Int = 0

    // 重写 invokeSuspend 方法，这是协程每次恢复执行时调用的核心方法
    override fun invokeSuspend(result: Result<Any?>): Any? {
        // 保存传入的恢复值 result，以便稍后使用
        this.result = result.value
        // 更新位标志，标记当前恢复操作
        this.suspendFlags = suspendFlags or Int.MIN_VALUE

        // 调用外部的 owner 对象的恢复逻辑，并返回结果
        return owner.process(null, this)
    }
}
